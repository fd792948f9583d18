/* Stand-in for the Sina Weibo SDK 2.x authorization callback (com.weibo.sdk.android). */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

    /** values: "access_token", "expires_in" (seconds), "uid". */
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
