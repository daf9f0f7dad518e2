/*
 * Holds static app identifiers and the NEED_TALKINGDATA flag, which defaults to false and is set
 * true by MyApplication's checkTalkingDataAndInit.
 */
package com.gallano.comsdk.user;

import com.gallano.comsdk.JoinPlatform.IDataManager;

public class SDKDataManager implements IDataManager
{
    public static final String appId = "YOUR_APP_ID";

    public static final String appKey = "YOUR_APP_KEY";

    public static final String appSecret = "";

    public static Boolean NEED_TALKINGDATA = false;
}
