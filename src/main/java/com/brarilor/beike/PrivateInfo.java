/*
 * Holds the fixed console ids and keys that MainActivity copies into every evaluation session's
 * parameters; being package-private, they are readable only within this package.
 */
package com.brarilor.beike;

/**
 * 客户端SDK 控制台申请的信息
 */
public class PrivateInfo {

    // 控制台申请的项目 ID
    static final String hcmAppId = "";

    // 控制台申请的 app_id
    static final String appId = "YOUR_SOE_APP_ID"; // 控制台申请的 appid

    static final String soeAppId = "YOUR_SOE_APP_ID"; // 在语音评测开通页面申请到的 app_id
    static final String secretId = "YOUR_SECRET_ID"; // 控制台申请的 secretId
    static final String secretKey = "YOUR_SECRET_KEY"; // 控制台申请的 secretKey
    static final String token = "";

}
