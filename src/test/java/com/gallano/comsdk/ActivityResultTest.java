/*
 * Feeds MainActivity its results by calling onActivityResult and onRequestPermissionsResult
 * directly, then checks what it started through Robolectric's shadow, the photo file it wrote and
 * the messages it sent to Unity. Each test starts the game afresh through TestSupport after
 * calling TestSupport.forgetFileProviderRoots.
 */
package com.gallano.comsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;

import com.gallano.comsdk.JoinPlatform.MCGClientUser;
import com.gallano.comsdk.utils.MCGClientUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** Photo crop results, the update install and the web view's file chooser. */
@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        activity = TestSupport.startGame().get();
    }

    @Test
    public void photoIsCroppedSavedAndReported() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked gallery image is sent on to the system crop screen, which is expected to answer
        // with PHOTORESOULT.
        activity.onActivityResult(MCGClientUser.PHOTOCHOOSE, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MCGClientUser.PHOTORESOULT, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop writes back over the picked URI, because output and data are the same URI.
        assertEquals(picked, crop.intent.getParcelableExtra("output"));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        // This asks for a square crop 128 pixels wide, with its bitmap also returned in the result
        // extras.
        assertEquals(128, crop.intent.getIntExtra("outputX", 0));
        assertTrue(crop.intent.getBooleanExtra("return-data", false));
        // The crop screen gets both grants because it reads the content URI and also writes to it.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                crop.intent.getFlags());

        // A camera result carries no intent data, so the crop works on imageUri, the file the
        // camera wrote.
        activity.onActivityResult(MCGClientUser.PHOTOHRAPH, Activity.RESULT_OK, null);
        assertEquals(MCGClientUtil.getInstance().imageUri, shadowOf(activity).getNextStartedActivityForResult().intent.getData());

        File photo = new File(activity.getExternalFilesDir(null), "image.png");
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888));
        activity.onActivityResult(MCGClientUser.PHOTORESOULT, Activity.RESULT_OK, cropped);
        assertNotNull(BitmapFactory.decodeFile(photo.getPath()));
        // The file is deleted so that the next check sees a newly written photo and not this one.
        assertTrue(photo.delete());

        // With no bitmap extra, the photo is decoded from the URI in the result's data, here a PNG
        // shipped in the resources.
        Uri shipped = Uri.fromFile(new File("src/main/res/drawable/splashwelcom.png").getAbsoluteFile());
        // The crop wrote to the output URI and returned extras without a bitmap.
        activity.onActivityResult(MCGClientUser.PHOTORESOULT, Activity.RESULT_OK,
                new Intent().setData(shipped).putExtra("circleCrop", "true"));
        assertNotNull(BitmapFactory.decodeFile(photo.getPath()));

        // A cancelled pick starts nothing and only reports to the game.
        activity.onActivityResult(MCGClientUser.PHOTOCHOOSE, Activity.RESULT_CANCELED, null);
        // The first Unity message is not part of this flow and is skipped; the two saved crops
        // each report 1|image.png and the cancelled pick reports 2|image.png.
        assertEquals("[Shell.TakePhotoCallBack: 1|image.png, Shell.TakePhotoCallBack: 1|image.png, "
                + "Shell.TakePhotoCallBack: 2|image.png]", TestSupport.unityMessages().subList(1, 4).toString());
    }

    @Test
    public void updateInstallsOnceThePackageMayInstall() {
        // checkIsAndroidO begins with a request for REQUEST_INSTALL_PACKAGES under code 10010.
        MCGClientUser.getInstance().checkIsAndroidO();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10010, request.requestCode);
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, request.requestedPermissions[0]);

        // A denial sends the user to the unknown-sources settings page for this package, with
        // 10012 as the request code.
        activity.onRequestPermissionsResult(10010, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10012, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.calrenor.mcfx", settings.intent.getDataString());

        // The result of 10012 is settled by asking the package manager, not by reading the result
        // code, so even RESULT_CANCELED installs once installs are allowed.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onActivityResult(10012, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // update.apk in the external files dir, served through the package's FileProvider.
        assertEquals("content://com.calrenor.mcfx.fileprovider/files/update.apk", install.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }

    @Test
    public void fileChooserResultGoesToWebView() {
        // This request code is forwarded to the web view, which logs the code and the result,
        // where -1 is RESULT_OK.
        activity.onActivityResult(19238467, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowLog.getLogsForTag("UniWebView").get(0).msg.startsWith("onActivityResult 19238467 -1"));
    }
}
