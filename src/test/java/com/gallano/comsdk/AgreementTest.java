/*
 * Covers the first-run path of MainActivity: the agreement dialog, then runtime permissions, then
 * the init message to Unity. It also tests UserAgreementDialog on its own and the agreement-URL
 * fetch in MCGClientUtil. The presence or absence of CODE_0 shows which step the flow has reached.
 * The backend test uses a local HTTP server that can answer with both URLs, with only one, or with
 * a server error.
 */
package com.gallano.comsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.gallano.comsdk.utils.MCGClientUtil;
import com.gallano.comsdk.utils.UserAgreementDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The first-run agreement, its links and the backend that names them. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    /**
     * Unity receives this only after both the agreement and the permission step are done.
     */
    private static final String CODE_0 = "Shell.UserExternalCall: code=0&msg=initSuccess";
    /**
     * The two permissions requested after agreement, in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void firstLaunchAsksForAgreementThenPermissionsThenStartsGame() throws Exception {
        // No agreement has been stored yet, so the dialog appears instead of the game.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = TestSupport.waitForDialog();
        // The config is read before the dialog appears, as the log line with the parsed AgentID
        // and PfNum shows.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(item -> item.msg.equals("syscfg.json loaded successfully. AgentID=1001, PfNum=1")));
        assertFalse(TestSupport.unityMessages().contains(CODE_0));

        // the fixed backend can't be reached here: the default links are used
        TestSupport.clickLink(dialog, 0);
        // Link 0 is the user agreement and link 1 the privacy policy; each opens a view intent on
        // its URL.
        assertEquals("http://agreement.example/independent/user-agreement.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        TestSupport.clickLink(dialog, 1);
        assertEquals("http://privacy.example/pa/713/713-2.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // Back does nothing while the dialog is showing, so the user must pick a button.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // Button 1 agrees: it stores USER_AGREED_TO_TERMS and moves on to a permission request
        // with code 1.
        TestSupport.buttons(dialog).get(1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("USER_AGREED_TO_TERMS", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The game has not started yet, because it waits for the permission answer.
        assertFalse(TestSupport.unityMessages().contains(CODE_0));

        // Denying both permissions still starts the game.
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(TestSupport.unityMessages().contains(CODE_0));
    }

    @Test
    public void agreeWithPermissionsGrantedStartsGameAtOnce() throws Exception {
        // With both permissions already held, agreeing skips the request and starts the game at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.buttons(TestSupport.waitForDialog()).get(1).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(TestSupport.unityMessages().contains(CODE_0));
    }

    @Test
    public void dialogLinksOpenTheirUrlOrToastAndRefuseCloses() {
        // A plain Activity is enough to host the dialog, so MainActivity's startup plays no part
        // here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        UserAgreementDialog agreement = new UserAgreementDialog(activity);
        agreement.setUserAgreementUrl("https://backend.test/user.html");
        agreement.setOnAgreementListener(new UserAgreementDialog.OnAgreementListener() {
            @Override
            public void onAgree() {
                calls.add("agree");
            }

            @Override
            public void onRefuse() {
                calls.add("refuse");
            }
        });
        agreement.show();
        Dialog dialog = ShadowDialog.getLatestDialog();

        TestSupport.clickLink(dialog, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://backend.test/user.html", view.getDataString());

        // checkActivities(true) makes starting an activity that has no handler fail, and the
        // dialog answers that failure with a toast instead of opening the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestSupport.clickLink(dialog, 1);
        assertEquals("无法打开链接", ShadowToast.getTextOfLatestToast());

        // Button 0 refuses: the dialog closes and onRefuse is called once, but the host activity
        // keeps running.
        TestSupport.buttons(dialog).get(0).performClick();
        assertFalse(agreement.isShowing());
        assertEquals("[refuse]", calls.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backendGivesBothUrlsOrFails() throws Exception {
        final List<String> queries = new ArrayList<String>();
        HttpServer server = TestSupport.server(exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            String path = exchange.getRequestURI().getPath();
            // /error answers 500, /one sends only userAgreementUrl, and every other path sends
            // both URLs.
            if (path.equals("/error")) {
                TestSupport.reply(exchange, 500, new byte[0]);
            } else {
                TestSupport.reply(exchange, 200, (path.equals("/one") ? "{\"userAgreementUrl\":\"http://u\"}"
                        : "{\"userAgreementUrl\":\"http://u\",\"privacyPolicyUrl\":\"http://p\"}").getBytes("UTF-8"));
            }
        });
        try {
            MCGClientUtil util = MCGClientUtil.getInstance();
            MCGClientUtil.AgreementUrlResult ok = util.getAgreementUrlsFromServer(TestSupport.url(server, "/urls"), "1001", "7");
            assertTrue(ok.success);
            assertEquals("http://u", ok.userAgreementUrl);
            assertEquals("http://p", ok.privacyPolicyUrl);
            // The server saw exactly one request, whose query was built from agentId and pfNum.
            assertEquals("[AgentID=1001&PfNum=7]", queries.toString());

            // One URL alone does not count as success, and a status other than 200 fails as well.
            assertFalse(util.getAgreementUrlsFromServer(TestSupport.url(server, "/one"), "1001", "7").success);
            assertFalse(util.getAgreementUrlsFromServer(TestSupport.url(server, "/error"), "1001", "7").success);
        } finally {
            server.stop(0);
        }
        // With the server stopped the connection fails, which is also reported as success false
        // rather than as an exception.
        assertFalse(MCGClientUtil.getInstance().getAgreementUrlsFromServer(TestSupport.url(server, "/urls"), "1001", "7").success);
    }

    @Test
    public void sysCfgGivesValueOrDefault() {
        // loadSysCfg reads the assets through UnityPlayer.currentActivity, so an activity that
        // hosts the Unity player is set up first.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // AgentID comes from syscfg.json in the assets; a missing key returns the default passed
        // in.
        assertEquals("1001", MCGClientUtil.getInstance().getSysCfgValue("AgentID", "x"));
        assertEquals("x", MCGClientUtil.getInstance().getSysCfgValue("Missing", "x"));
    }
}
