/* Stand-in for the Tencent open SDK's UI callback (com.tencent.tauth). */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

    void onComplete(JSONObject response);

    void onError(UiError e);

    void onCancel();
}
