/*
 * Sends the user's feedback text to the server along with a version string built from package
 * info, and reports the reply as a single yes/no callback. submitFeedback creates a new
 * FeedbackNetwork for each call, with this model as its listener. feedbackNetwork passes failure
 * states straight through and reports success only when the server's result code is 1.
 */
package com.gallavan.browser.app.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gallavan.browser.app.network.FeedbackNetwork;
import com.gallavan.browser.app.network.base.Network;

import java.util.HashMap;
import java.util.Map;

public class FeedbackModel implements FeedbackNetwork.FeedbackNetworkCallback {

    public interface FeedbackCallback {
        void feedbackDidDone(boolean result, Network.State type, Object userInfo);
    }

    private FeedbackCallback mCallback;
    private String mAppVersion;

    /**
     * The version string starts as a fixed prefix and gains the version name, code and channel
     * only if every package lookup succeeds. On NameNotFoundException only the prefix is sent.
     */
    public FeedbackModel(Context context) {
        mAppVersion = "Android/比价助手";

        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            String channelName = "GuanWang";
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            // The channel keeps its default when the app has no meta-data. If meta-data exists but
            // lacks the channel key, getString returns null and the text "null" ends up in the
            // string.
            if (metaData != null && !metaData.isEmpty()) {
                channelName = metaData.getString("UMENG_CHANNEL");
            }

            mAppVersion += " Version/" + versionName + " Build/" + versionCode + " Channel/" + channelName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every branch checks mCallback, so feedback can be sent with no listener set; states other
     * than the four handled produce no callback.
     */
    @Override
    public void feedbackNetwork(Network.State type, Object result, Object userInfo) {
        if (type == Network.State.Cancelled) {
            if (mCallback != null)
                mCallback.feedbackDidDone(false, Network.State.Cancelled, userInfo);
        } else if (type == Network.State.NoConnection) {
            if (mCallback != null)
                mCallback.feedbackDidDone(false, Network.State.NoConnection, userInfo);
        } else if (type == Network.State.CannotConnect) {
            if (mCallback != null)
                mCallback.feedbackDidDone(false, Network.State.CannotConnect, userInfo);
        } else if (type == Network.State.Success) {
            FeedbackNetwork.FeedbackNetworkResult networkResult = (FeedbackNetwork.FeedbackNetworkResult) result;

            // A Success state only means the call completed. The server's resultCode decides the
            // outcome: 1 gives true, anything else gives false, still tagged Success.
            if (networkResult.resultCode == 1) {
                if (mCallback != null)
                    mCallback.feedbackDidDone(true, Network.State.Success, userInfo);
            } else {
                if (mCallback != null)
                    mCallback.feedbackDidDone(false, Network.State.Success, userInfo);
            }
        }
    }

    public void submitFeedback(String content) {
        // Each call gets a new network object, so one submission does not cancel another.
        FeedbackNetwork network = new FeedbackNetwork();
        network.setCallback(this);

        Map<String, String> params = new HashMap<>();
        params.put("contents", content);
        params.put("version", this.mAppVersion);
        network.requestData(params);
    }

    public void setCallback(FeedbackCallback callback) {
        this.mCallback = callback;
    }
}
