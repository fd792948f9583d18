/*
 * Holds fixed configuration for the share and login SDKs. Two platforms each get an app id. A
 * third gets an app key, the redirect URL it returns to, and a comma-separated list of requested
 * permission scopes.
 */
package com.gallavan.browser.app.tool;

public interface Constants {

    // 微信分享AppID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    // QQ Open appid
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    // 微博配置
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";  // 应用的APP_KEY
    public static final String WEIBO_REDIRECT_URL = "http://www.shopcompare.example/labs/open/weibo_robot/callback.php";
    // 应用申请的高级权限
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

}
