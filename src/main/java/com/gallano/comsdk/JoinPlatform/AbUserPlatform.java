/*
 * Defines the contract that a platform SDK adapter must fill in. It covers account and session
 * queries, the login and logout variants, toolbar and UI entry points, and the Android activity
 * lifecycle, key, permission and click callbacks forwarded into it. Subclasses must implement
 * every abstract method. Package id, channel id, extension commands, sharing and exit have
 * defaults, so an adapter overrides them only when its platform supports them.
 */
package com.gallano.comsdk.JoinPlatform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import java.util.Map;

public abstract class AbUserPlatform {
	
	public AbUserPlatform() {
	}
	
	public abstract void onCreate();	
	public abstract void initSDK();
	public abstract boolean isLogined();
	public abstract void login();
	public abstract void login(String account);
	public abstract void login(String account, String password);
	public abstract void logout();
	public abstract void enterPlatform();
	public abstract void createToolBar();
	public abstract void destoryToolbar();
	public abstract void showToolBar();
	public abstract void hideToolbar();

	public abstract void accountSwitch();
	public abstract void realNameRegister();
	public abstract void pause();
	public abstract void showPersonView();
	public abstract void showBindPhoneView();
	public abstract void antiAddictionQuery();
	/**
	 * The role data is passed as flat string key/value pairs; the keys it needs are decided by
	 * each implementation.
	 */
	public abstract void submitLoginGameRole(Map<String,String> data);
	public abstract void openGMPage();
	public abstract void sendExtData(Map<String,String> jsonObject);

	public abstract String getUserId();
	public abstract String getUserName();
	public abstract String getSessionId();
	public abstract String getUserExt();
	public abstract String getLoginArgs();
	public abstract int getUserAge();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onNewIntent(Intent intent);
	public abstract void attachBaseContext(Context baseContext);

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onRestart();
	public abstract  boolean onKeyDown(int keyCode, KeyEvent event);
	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onWindowFocusChanged(boolean hasFocus);

	public abstract void onClick(View v);

	public abstract void onRequestPermissionsResult(int requestCode,
                                                    String[] permissions, int[] grantResults);

	/**
	 * The default returns an empty string, meaning no package id is supplied.
	 */
	public String getPackageID(){
		return "";
	};

	/**
	 * The default of -1 marks that no channel id is defined by this adapter.
	 */
	public int getPlatformChanleId(){
		return -1;
	}

	/**
	 * This is a generic command hook that does nothing unless a subclass handles the given cmd.
	 */
	public void exeExtFunc(String cmd, Map<String,String > data){

	};

	/**
	 * Like exeExtFunc, but it returns a result; the default answers every command with an empty
	 * string.
	 */
	public String getExtFunc(String cmd, Map<String,String> data) {
		return "";
	}

	public void shareWX(int type,int orientation){

	};

	/**
	 * The default exit hands off to the shared user callback with a fixed message, so platforms
	 * without their own exit dialog still report the exit.
	 */
	public void exit() {
		MCGClientUserCallback.exitWithDefaultCallback("退出游戏");
	}
}
