/* Stand-in for the Sina Weibo SDK 2.x API call callback (com.weibo.sdk.android.net). */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
