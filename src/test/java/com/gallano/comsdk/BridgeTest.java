/*
 * Calls MCGClientUser and MCGClientIAP the way the game does and checks what comes back: messages
 * to Unity, values kept on the singletons, lines under the channel's log tag, and system dialogs.
 * Each test starts MainActivity through TestSupport.startGame, and user is the same singleton in
 * every test. Codes in the Unity messages identify the events: 0 init success, 1 init failure, 2
 * login, 5 login failure, 7 logout, 18 low memory and 19 exit.
 */
package com.gallano.comsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.gallano.comsdk.JoinPlatform.MCGClientIAP;
import com.gallano.comsdk.JoinPlatform.MCGClientUser;
import com.gallano.comsdk.utils.MCGClientUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's calls into the channel and what it hears back. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final MCGClientUser user = MCGClientUser.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void gameStartInitsChannelAndShowsSplashForTwoSeconds() {
        MainActivity activity = TestSupport.startGame().get();
        assertNull("agreed before: no dialog", ShadowDialog.getLatestDialog());
        // The one child is the splash, which is removed after two seconds of looper time.
        assertEquals(1, activity.mUnityPlayer.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, activity.mUnityPlayer.getChildCount());

        assertTrue(TestSupport.unityMessages().contains("Shell.UserExternalCall: code=0&msg=initSuccess"));
        assertTrue(user.isSdkInited);
        // The crash reporter is started with the configured app id.
        assertEquals("BUGLY_APPID_PLACEHOLDER", CrashReport.getAppID());
        // init fixed imageUri to image.png in the external files dir, served through the package's
        // FileProvider.
        assertEquals("content://com.calrenor.mcfx.fileprovider/files/image.png",
                MCGClientUtil.getInstance().imageUri.toString());
    }

    @Test
    public void emptyProductKeyFailsInitAndLogin() throws Exception {
        // Blanking the product key in the manifest meta-data before start makes channel init fail.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.calrenor.mcfx").applicationInfo.metaData.putString("QC_Product_Key", "");
        TestSupport.startGame();
        user.login();
        // Exactly two messages arrive: init failure, then login failure, because the channel never
        // initialised.
        assertEquals("[Shell.UserExternalCall: code=1&msg=initFail, Shell.UserExternalCall: code=5&msg=登录失败]",
                TestSupport.unityMessages().toString());
    }

    @Test
    public void loginCachesAccountAndLogoutClearsIt() {
        MainActivity activity = TestSupport.startGame().get();
        // A successful login fills the id, name and session, and records isLogin=1 in the
        // AppExtRecord preferences.
        user.login();
        assertTrue(TestSupport.unityMessages().contains("Shell.UserExternalCall: code=2&msg=登陆成功"));
        assertFalse(user.getUserId().isEmpty());
        assertTrue(user.getUserName().startsWith("guest_"));
        assertFalse(user.getSessionId().isEmpty());
        assertEquals(1, activity.getSharedPreferences("AppExtRecord", 0).getInt("isLogin", 0));

        user.logout();
        assertTrue(TestSupport.unityMessages().contains("Shell.UserExternalCall: code=7&msg=退出登录"));
        // logout clears all three to empty strings.
        assertEquals("", user.getUserId() + user.getUserName() + user.getSessionId());
    }

    @Test
    public void roleDataReachesTheChannel() {
        TestSupport.startGame();
        Map<String, String> role = new HashMap<String, String>();
        role.put("is_create_role", "1");
        role.put("role_id", "r9");
        role.put("role_level", "1");
        // exeExtFunc and exeExtFunc2 take the same role map; each role call logs one line under
        // the channel tag.
        user.exeExtFunc("sendExtendDataRoleCreate", role);
        role.put("is_create_role", "0");
        role.put("role_level", "12");
        user.exeExtFunc("sendExtendDataRoleLevelUpdate", role);
        user.exeExtFunc2("sendExtendDataEnterGame", role);
        // A logout through exeExtFunc2 logs nothing under that tag but still sends Unity code 7.
        user.exeExtFunc2("logout", null);

        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("QuickSDK");
        assertEquals(3, sent.size());
        // The comma after 1 keeps the check from matching a longer level such as 12.
        assertTrue(sent.get(0).msg.contains("gameRoleID=r9") && sent.get(0).msg.contains("gameUserLevel=1,"));
        assertTrue(sent.get(0).msg.endsWith("isCreate=true"));
        assertTrue(sent.get(1).msg.contains("gameUserLevel=12") && sent.get(1).msg.endsWith("isCreate=false"));
        // No party was given, so the channel receives its default party name.
        assertTrue(sent.get(2).msg.contains("partyRoleName=无"));
        assertTrue(TestSupport.unityMessages().contains("Shell.UserExternalCall: code=7&msg=退出登录"));
    }

    @Test
    public void paymentSendsOrderAndKeepsItsId() {
        TestSupport.startGame();
        Map<String, String> order = new HashMap<String, String>();
        order.put("PRODUCT_ID", "gem60");
        order.put("REAL_PAY_MONEY", "0.99");
        order.put("CP_ORDER_ID", "cp-42");
        order.put("EXT", "x");
        // The payment is logged under the channel tag, with the map's fields carried into the
        // channel's order fields.
        MCGClientIAP.getInstance().payForProduct(order);

        String pay = ShadowLog.getLogsForTag("QuickSDK").get(0).msg;
        assertTrue(pay, pay.contains("cpOrderID=cp-42") && pay.contains("count=9,") && pay.contains("price=0.99"));
        assertTrue(pay.contains("goodsID=gem60") && pay.contains("extrasParams=x"));
        // The order id is kept per product, so it can be looked up later by PRODUCT_ID.
        assertEquals("cp-42", MCGClientIAP.getInstance().getOrderId("gem60"));
    }

    @Test
    public void backAsksBeforeExitAndSystemEventsReachChannel() {
        ActivityController<MainActivity> controller = TestSupport.startGame();
        MainActivity activity = controller.get();
        // Back is consumed and asks for confirmation in an exit dialog; other keys return false
        // and are left to the system.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(exit).getTitle());
        assertEquals("是否退出游戏?", shadowOf(exit).getMessage());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        user.exit();
        activity.onLowMemory();
        List<String> messages = TestSupport.unityMessages();
        assertTrue(messages.contains("Shell.UserExternalCall: code=19&msg=退出游戏"));
        assertTrue(messages.contains("Shell.UserExternalCall: code=18&msg=lowMemory"));

        controller.pause();
        // The latest wake lock is still held after pause.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The rest of the lifecycle, a click and a permission result with an unrelated code only
        // need to run without throwing.
        controller.resume().newIntent(new Intent()).windowFocusChanged(true);
        activity.onClick(new View(activity));
        activity.onRequestPermissionsResult(7, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void infoCallsGiveChannelDefaults() {
        TestSupport.startGame();
        // With no channel data, the info calls give empty strings, an age of zero and true for the
        // start movie.
        assertEquals("", user.getPlatformChannelID());
        assertTrue(user.needStartMovie());
        assertEquals("", user.getPackageID() + user.getExtFunc("any", null) + user.getLoginArgs());
        assertEquals(0, user.getUserAge());
    }
}
