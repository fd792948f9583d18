/*
 * Base for the managers: it keeps each instance's Context and one scheduler shared by all
 * managers, built lazily from whichever manager asks for it first.
 */
package com.gallavan.browser.app.Manager;

import android.content.Context;

import com.gallavan.browser.app.Network.WebOperationScheduler;

public class BaseManager {

    protected static WebOperationScheduler scheduler;
    protected Context context;

    public BaseManager(Context context){
        this.context = context;
    }

    protected WebOperationScheduler getScheduler(){
        if(scheduler == null){
            scheduler = new WebOperationScheduler(context);
        }

        return scheduler;
    }
}
