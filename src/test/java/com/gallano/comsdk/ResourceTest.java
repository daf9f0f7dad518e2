/*
 * Checks the MResource and App lookups against the app's shipped resources, manifest meta-data and
 * version, after a started UnityPlayerActivity is passed to MResource.init. A hit returns the
 * matching R constant or stored string, but each kind of miss gives a different result that
 * callers must handle.
 */
package com.gallano.comsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.res.Resources;

import com.calrenor.mcfx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resource, meta-data and version lookups. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    @Test
    public void lookupsFindShippedValuesAndMissCleanly() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MResource.init(activity);
        assertEquals("McFx", MResource.getAppName());
        assertEquals(R.drawable.splashwelcom_2, MResource.getResourceID("splashwelcom_2", "drawable"));
        // For both IDs and layouts, an unknown name gives 0 rather than an exception.
        assertEquals(0, MResource.getResourceID("nothing", "drawable"));
        assertEquals(R.id.splashwelcomimageView, MResource.getIdByName("splashwelcomimageView"));
        assertEquals(R.layout.activity_splash_welcom, MResource.getLayoutByName("activity_splash_welcom"));
        assertEquals(0, MResource.getLayoutByName("dialog_user_agreement"));
        assertEquals("3000", MResource.getStringByName("splash_millisecond"));
        // Unlike the ID and layout lookups above, a missing string name throws.
        assertThrows(Resources.NotFoundException.class, () -> MResource.getStringByName("need_showmovie"));
        assertEquals("PRODUCT_CODE_PLACEHOLDER", MResource.getMetaData("QC_Product_Code"));
        // A missing meta-data key gives an empty string here, but App.getAppMetaByKey below gives
        // null for the same miss.
        assertEquals("", MResource.getMetaData("missing"));
        // The version code comes back as a String, not as an int.
        assertEquals("96593", MResource.getVersionCode());
        assertEquals("0.5.7.0.1", MResource.getVersionName());

        assertEquals("BUGLY_APPID_PLACEHOLDER", App.getAppMetaByKey(activity, "BUGLY_APPID"));
        assertNull(App.getAppMetaByKey(activity, "missing"));
        // App returns the very activity instance that was started, not another one.
        assertSame(activity, App.getActivity());
    }
}
