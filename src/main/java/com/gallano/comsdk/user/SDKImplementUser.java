/*
 * Connects a Unity game to QuickSDK. initSDK registers QuickSDK listeners and then starts the SDK
 * with a product code and key read from the app's manifest metadata; those listeners relay init,
 * login, logout and account-switch results to MCGClientUserCallback. The current user's id, name
 * and token live in static fields that login and switch fill and logout clears, and isLogined and
 * the getters read them. exeExtFunc routes named role events to sendGameRoleParams, which packs a
 * map into a GameRoleInfo for User.setGameRoleInfo. Back presses go through onKeyDown to
 * onBackPressed and end in Sdk.exit, whose success listener stops the process.
 */
package com.gallano.comsdk.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.gallano.comsdk.JoinPlatform.AbUserPlatform;
import com.gallano.comsdk.JoinPlatform.MCGClientUserCallback;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class SDKImplementUser extends AbUserPlatform {
    protected static final String TAG = "MC_QuickSDK SDKImplementUser";
    /**
     * Static, so every instance shares one cached user; empty strings mean nobody is logged in,
     * and isLogined depends on sdk_userId being non-empty.
     */
    private static String sdk_userId = "", sdk_userName = "", sdk_sessionId = "";

    @Override
    public void accountSwitch() {

    }

    @Override
    public void antiAddictionQuery() {

    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void destoryToolbar() {

    }

    @Override
    public void enterPlatform() {

    }

    @Override
    public String getLoginArgs() {
        return "";
    }

    @Override
    public int getUserAge() {
        return 0;
    }

    @Override
    public String getUserExt() {
        return null;
    }

    @Override
    public void hideToolbar() {

    }

    @Override
    public void initSDK() {
        // Every listener is set before Sdk.init is called at the end of this method, so each
        // result the SDK reports after init already has a receiver.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

            @Override
            public void onSuccess() {

                MCGClientUserCallback.initSuccessCallback("initSuccess");
            }

            @Override
            public void onFailed(String s, String s1) {
                // The QuickSDK error code and message are not forwarded; the game only receives a
                // fixed status string.
                MCGClientUserCallback.initFailCallback("initFail");
            }

        });
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The UID, name and token are cached before the game is notified, so getUserId,
                // getUserName and getSessionId already return them when the callback arrives.
                sdk_userId = userInfo.getUID();
                sdk_userName = userInfo.getUserName();
                sdk_sessionId = userInfo.getToken();
                MCGClientUserCallback.loginSuccessCallback("登陆成功");
            }

            // Cancel and failure both reach the game as loginFailCallback and differ only in the
            // message text.
            @Override
            public void onCancel() {
                //登录取消回调
                MCGClientUserCallback.loginFailCallback("登陆取消");
            }

            @Override
            public void onFailed(String s, String s1) {
                //登录失败回调
                MCGClientUserCallback.loginFailCallback("登录失败");
            }
        });
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // Clearing the UID makes isLogined return false from here on.
                sdk_userId = "";
                sdk_userName = "";
                sdk_sessionId = "";
                MCGClientUserCallback.logoutSuccessCallback("退出登录");
            }

            @Override
            public void onFailed(String s, String s1) {
                MCGClientUserCallback.logoutFailCallback("注销失败");
            }
        });
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A switch overwrites the cached user exactly as a login does, but is reported
                // through accountSwitchSuccessCallback instead.
                sdk_userId = userInfo.getUID();
                sdk_userName = userInfo.getUserName();
                sdk_sessionId = userInfo.getToken();
                MCGClientUserCallback.accountSwitchSuccessCallback("切换账号成功");
            }

            // A cancelled or failed switch leaves the previous user cached and sends nothing to
            // the game.
            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String s, String s1, String s2) {

            }

            @Override
            public void onCancel(String s) {

            }

            @Override
            public void onFailed(String s, String s1, String s2) {

            }
        });
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // Reached after Sdk.exit from onBackPressed succeeds; this ends the whole process
                // with status 0 rather than finishing one activity.
                System.exit(0);
            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });

        // Requires UnityPlayer.currentActivity to be set; its application context supplies the
        // package manager used to read this app's own manifest metadata.
        Activity act = UnityPlayer.currentActivity;
        Context context = act.getApplicationContext();
        PackageManager mPackageManager = context.getPackageManager();
        ApplicationInfo mApplicationInfo;
        try {
            mApplicationInfo = mPackageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = mApplicationInfo.metaData;
            // Any "value=" text is removed from the metadata value, so an entry stored as
            // "value=abc" yields "abc"; if the key is missing, get returns null and toString
            // throws, which the catch below does not cover.
            String pc = metaData.get("QC_Product_Code").toString().replace("value=", "");
            String pk = metaData.get("QC_Product_Key").toString().replace("value=", "");
            Log.i(TAG, "productCode = (" + pc + ")");
            Sdk.getInstance().init(UnityPlayer.currentActivity, pc, pk);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void login(String s) {

    }

    @Override
    public void login(String s, String s1) {

    }

    @Override
    public void login() {
        // The outcome is reported through the LoginNotifier set in initSDK, so initSDK must have
        // run for the game to be told the result.
        User.getInstance().login(UnityPlayer.currentActivity);
    }

    @Override
    public void logout() {
        // The cached user is cleared in LogoutNotifier.onSuccess, not here, so isLogined stays
        // true until logout succeeds.
        User.getInstance().logout(UnityPlayer.currentActivity);
    }

    @Override
    public boolean isLogined() {
        // True once a login or switch has stored a non-empty UID, and false again after a
        // successful logout.
        return !sdk_userId.isEmpty();
    }

    @Override
    public String getSessionId() {
        return sdk_sessionId;
    }

    @Override
    public String getUserId() {
        return sdk_userId;
    }

    @Override
    public String getUserName() {
        return sdk_userName;
    }

    @Override
    public void openGMPage() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void showBindPhoneView() {

    }

    @Override
    public void showPersonView() {

    }

    @Override
    public void showToolBar() {

    }

    @Override
    public void submitLoginGameRole(Map<String, String> args) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // Ends the process rather than only the activity, so nothing after this call runs.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and handled by onBackPressed; other keys return false
        // so the caller's own handling proceeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void sendExtData(Map<String, String> extData) {

    }

    @Override
    public void exeExtFunc(String action, Map<String, String> args) {
        // args must be non-null because it is logged via toString; action is matched
        // case-sensitively against four fixed names, and any other action is logged and then
        // ignored.
        Log.i(TAG, "exeExtFunc " + action + " " + args.toString());
        if (action.equals("sendExtData")) {
            sendExtData(args);
        } else if (action.equals("sendExtendDataRoleCreate")) {
            sendExtendDataRoleCreate(args);
        } else if (action.equals("sendExtendDataRoleLevelUpdate")) {
            sendExtendDataRoleLevelUpdate(args);
        } else if (action.equals("LOG_TYPE_ENTER_GAME")) {
            sendExtendDataEnterGame(args);
        }
    }


    public void sendExtendDataRoleCreate(Map<String, String> args)
    {
        Log.e(TAG, "sendExtendDataRoleCreate " + args.toString());
        // The three wrappers differ only in their log text and in the number they pass to
        // sendGameRoleParams.
        sendGameRoleParams(args, 2);
    }

    public void sendExtendDataRoleLevelUpdate(Map<String, String> args) {
        Log.e(TAG, "sendExtendDataRoleLevelUpdate " + args.toString());
        sendGameRoleParams(args, 3);
    }

    public void sendExtendDataEnterGame(Map<String, String> args) {
        Log.e(TAG, "sendExtendDataEnterGame " + args.toString());
        sendGameRoleParams(args, 1);
    }

    private void sendGameRoleParams(Map<String, String> args, int dataType)
    {
        // Reads lower-case snake_case keys, unlike the upper-case keys SDKImplementIAP uses.
        // is_create_role must be present: "1" gives true, while "0", "true" or any other value
        // gives false.
        boolean isCreate = args.get("is_create_role").equals("1");
        String power = args.get("integrate_power");
        String partyName = args.get("family_name");
        // Keys read with plain get stay null when absent; only the getOrDefault keys fall back to
        // "0" or "无".
        String partyId = args.getOrDefault("family_id", "0");
        String levelUpTime = args.get("level_time");
        String creatTime = args.get("create_time");
        final String serverId = args.get("server_id");
        final String serverName = args.get("server_name");
        final String roleId = args.get("role_id");
        final String roleName = args.get("role_name");
        final String roleLevel = args.get("role_level");
        final String gender = args.get("sex_name");
        final String partyRoleId = args.get("party_role_id");
        final String partyRoleName = args.getOrDefault("party_role_name", "无");
        final String vipLevel = args.getOrDefault("vip_level", "0");
        final String gameBalance = args.get("role_balance");
        final String professionId = args.getOrDefault("role_job_id", "0");
        final String profession = args.getOrDefault("role_job_name", "无");
        final String friendlist = args.getOrDefault("friend_list", "无");

        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverId); //游戏中该角色所在的服务器id
        gameRoleInfo.setServerName(serverName); //游戏中该角色所在的服务器名称
        gameRoleInfo.setGameRoleName(roleName); //游戏中该玩家的角色名称
        gameRoleInfo.setGameRoleID(roleId);  //游戏中该玩家角色id
        gameRoleInfo.setGameBalance(gameBalance);  // 游戏中该玩家的游戏币余额
        gameRoleInfo.setVipLevel(vipLevel);    //游戏中该玩家的vip等级
        gameRoleInfo.setGameUserLevel(roleLevel);  //游戏中该玩家的角色等级
        gameRoleInfo.setPartyName(partyName);  //游戏中该玩家的帮会/门派
        gameRoleInfo.setRoleCreateTime(creatTime);  //游戏中该玩家的角色创建时间
        gameRoleInfo.setPartyId(partyId); //游戏中该玩家的帮会/门派id
        gameRoleInfo.setGameRoleGender(gender); //游戏中该玩家的性别
        gameRoleInfo.setGameRolePower(power); //游戏中该玩家的战力
        gameRoleInfo.setPartyRoleId(partyRoleId);//游戏中该玩家的帮会/门派角色id
        gameRoleInfo.setPartyRoleName(partyRoleName); //游戏中该玩家的帮会/门派中角色的名称
        gameRoleInfo.setProfessionId(professionId);//游戏中该玩家的职业id
        gameRoleInfo.setProfession(profession);//游戏中该玩家的职业名称
        gameRoleInfo.setFriendlist(friendlist);//游戏中该玩家的好友关系列表

        // isCreate is passed to QuickSDK as the create-role flag, together with the activity Unity
        // is currently showing.
        User.getInstance().setGameRoleInfo(UnityPlayer.currentActivity, gameRoleInfo, isCreate);
    }

    public void onBackPressed() {
        // When QuickSDK will show its own exit dialog, exit is requested directly so the player is
        // not asked twice; otherwise this method asks the player itself.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(UnityPlayer.currentActivity);
        } else {
            new AlertDialog.Builder(UnityPlayer.currentActivity)
                    .setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Confirming takes the same Sdk.exit path, whose success
                                    // listener ends the process; the negative button has no
                                    // listener, so it only dismisses the dialog.
                                    Sdk.getInstance().exit(UnityPlayer.currentActivity);
                                }
                            }).setNegativeButton("取消", null).show();
        }
    }
}
