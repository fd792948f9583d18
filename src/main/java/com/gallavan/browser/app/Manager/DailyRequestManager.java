/*
 * Downloads the daily-request data at most once per day, caches it as a JSON string in shared
 * preferences, and retries failed downloads. isNewDay and getNewDailyRequest both compare the
 * URL-decoded REFRESHED_DATE of the cached JSON with today's date, and getNewDailyRequest sends
 * GetDailyRequestOperation when they differ. A stored counter tracks consecutive failures and
 * stops the five-minute retries once it reaches four.
 */
package com.gallavan.browser.app.Manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetDailyRequestOperation;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.Utility.ToolsUtility;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRequestManager extends BaseManager{
    /**
     * Built by the first getInstance call, which keeps that call's Context.
     */
    private static DailyRequestManager manager = null;
    //request data.
    public static final String DAILY_REQUEST = "daily_request";
    public static final String STORE_LIST = "store_list";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String ICON = "icon";
    public static final String NAME = "name";
    public static final String NAME_EN = "name_en";
    public static final String SITE_ID = "site_id";
    public static final String DESCRIPTION = "description";
    public static final String ISBN = "isbn";
    public static final String PATTERN = "pattern";
    public static final String REFRESHED_DATE = "refreshed_date";
    public static final String PREFERENCE = "gallavan_browser_daily_request_manager";

    public DailyRequestManager(Context context) {
        super(context);
    }

    public static DailyRequestManager getInstance(Context context){
        if(manager == null){
            manager = new DailyRequestManager(context);
        }
        return manager;
    }

    public boolean isNewDay(){
        try {
            // A missing REFRESHED_DATE key throws JSONException, so the method then reports false,
            // meaning not a new day.
            if(URLDecoder.decode(getSavedDailyRequest().getString(REFRESHED_DATE)).equals(ToolsUtility.getDateToday())){
                return false;
            }else{
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public JSONObject getSavedDailyRequest(){
        JSONObject json=null;
        try {
            // Stored text that cannot be parsed yields an empty JSONObject, which callers then see
            // as lacking every key.
            json = new JSONObject(SharedPreUtility.getSharedPre(context).getDailyRequestData());
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }

    public void getNewDailyRequest(){
        // Read once and captured by the callbacks, so every retry scheduled from this call
        // increments from the same starting value.
        final int requestCount = SharedPreUtility.getSharedPre(context).getRequestDailyDataCount();
        try {
            GallaVanBrowserLog.log("DailyRequestRefreshDate",URLDecoder.decode(getSavedDailyRequest().getString(REFRESHED_DATE)));
            // Unlike isNewDay, a missing date key falls through the empty catch and triggers a
            // download.
            if(URLDecoder.decode(getSavedDailyRequest().getString(REFRESHED_DATE)).equals(ToolsUtility.getDateToday())){
                return;
            }
        } catch (JSONException e) {
        }
        //如果今日数据没有被刷新过
        getScheduler().sendOperation(new GetDailyRequestOperation(new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                GetDailyRequestOperation.DailyRequestData result = (GetDailyRequestOperation.DailyRequestData)data.getResponseContent();
                if(result==null){
                    operationExecutedFailed(operation,null);
                    SharedPreUtility.getSharedPre(context).setRequestDailyDataCount(requestCount + 1);
                }else{
                    // The result's toString form is what gets stored and later parsed by
                    // getSavedDailyRequest, and a success resets the failure count to 0.
                    if(!TextUtils.isEmpty(result.toString()))
                        SharedPreUtility.getSharedPre(context).setDailyRequestData(result.toString());
                    SharedPreUtility.getSharedPre(context).setRequestDailyDataCount(0);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception error) {
                // The thread only posts a delayed task on the main looper, and that task runs on
                // the main thread after 300000 ms, which is five minutes.
                Thread requestThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreUtility.getSharedPre(context).setRequestDailyDataCount(requestCount + 1);
                                        getNewDailyRequest();
                                    }
                                }, 300000);
                    }
                });
                // Example: counts 0 to 3 each schedule one retry that stores count+1 and calls
                // getNewDailyRequest again, while at 4 no retry is scheduled.
                if(requestCount < 4){
                    requestThread.start();
                }
            }
        }));

    }

}
