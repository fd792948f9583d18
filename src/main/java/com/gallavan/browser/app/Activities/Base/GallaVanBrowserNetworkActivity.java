/*
 * Gives the base activity a WebOperationScheduler bound to this activity, created on the first
 * getScheduler call and destroyed in onDestroy only if it was ever created. It also declares
 * request codes for third party login.
 */
package com.gallavan.browser.app.Activities.Base;

import com.gallavan.browser.app.Network.WebOperationScheduler;

public class GallaVanBrowserNetworkActivity extends GallaVanBrowserActivity {
    protected WebOperationScheduler scheduler;
    public WebOperationScheduler getScheduler(){
        if (scheduler == null){
            scheduler = new WebOperationScheduler(this);
        }
        return scheduler;
    }

    // Third Party Login
    protected static final int THIRD_PARTY_LOGIN_SINA = 4;
    protected static final int THIRD_PARTY_LOGIN_QQ = 5;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scheduler != null)
            scheduler.destroy();
    }
}
