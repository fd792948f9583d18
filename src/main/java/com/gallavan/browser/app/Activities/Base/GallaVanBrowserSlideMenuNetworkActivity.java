/*
 * Gives the slide-menu base activity a WebOperationScheduler created on the first getScheduler
 * call and destroyed in onDestroy only when one exists.
 */
package com.gallavan.browser.app.Activities.Base;

import com.gallavan.browser.app.Network.WebOperationScheduler;

public class GallaVanBrowserSlideMenuNetworkActivity extends GallaVanBrowserSlideMenuBaseActivity {
    protected WebOperationScheduler scheduler;

    public WebOperationScheduler getScheduler(){
        if (scheduler == null){
            scheduler = new WebOperationScheduler(this);
        }
        return scheduler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scheduler != null)
            scheduler.destroy();
    }
}
