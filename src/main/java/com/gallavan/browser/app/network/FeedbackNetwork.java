/*
 * Sends a feedback POST to /app/android_feedback on the WWW host and reports the outcome through
 * FeedbackNetworkCallback. It passes a FeedbackNetworkResult on success and null for each failure
 * state.
 */
package com.gallavan.browser.app.network;

import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.LogTools;

import java.util.HashMap;

public class FeedbackNetwork extends Network {

    private FeedbackNetworkCallback mCallback;

    public FeedbackNetwork() {
        method = Method.Post;
        host = Host.WWW;
        path = "/app/android_feedback";
        params = new HashMap<>();
        // These three keys start with empty values.
        params.put("title", "");
        params.put("contents", "");
        params.put("version", "");
    }

    //region State Methods

    @Override
    protected void networkSuccess(Object data, Object userInfo) {

        // The body is read as a plain integer: "1" gives resultCode 1, an empty body leaves it at
        // 0, and any non-digit text makes Integer.valueOf throw NumberFormatException.
        String dataString = (String) data;

        LogTools.i("FeedbackNetwork", "networkSuccess: " + dataString);

        FeedbackNetworkResult result = new FeedbackNetworkResult();
        if(!dataString.isEmpty()) {
            result.resultCode = Integer.valueOf(dataString);
        }

        if (mCallback != null) {
            mCallback.feedbackNetwork(State.Success, result, userInfo);
        }
    }

    @Override
    protected void networkNoConnection(Object userInfo) {

        if (mCallback != null) {
            mCallback.feedbackNetwork(State.NoConnection, null, userInfo);
        }
    }

    @Override
    protected void networkCannotConnect(Object userInfo) {

        if (mCallback != null) {
            mCallback.feedbackNetwork(State.CannotConnect, null, userInfo);
        }
    }

    @Override
    protected void networkCancelled(Object userInfo) {

        if (mCallback != null) {
            mCallback.feedbackNetwork(State.Cancelled, null, userInfo);
        }
    }

    //endregion

    public class FeedbackNetworkResult {
        public int resultCode;
    }

    public interface FeedbackNetworkCallback {
        void feedbackNetwork(Network.State state, Object result, Object userInfo);
    }

    public void setCallback(FeedbackNetworkCallback callback) {
        mCallback = callback;
    }
}
