/*
 * Checks the server for a newer app version at most once per day, unless the check comes from the
 * user center. getUpdateInfo first reads a cached record "date;; url;; content" from shared
 * preferences and reuses it if it is dated today. Otherwise it sends GetUpdateInfoOperation with
 * the current version code. A reply updates the app-wide version fields, shows a dialog or toasts
 * according to the instance flags, and overwrites the cached record.
 */
package com.gallavan.browser.app.Manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetUpdateInfoOperation;
import com.gallavan.browser.app.Utility.HelperUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.Utility.ToolsUtility;

/**
 * 处理版本检测逻辑。
 */
public class UpdateManager extends BaseManager {
    /**
     * Replaced on every getInstance call and cleared after a successful reply has been handled.
     */
    private static UpdateManager manager = null;
    /**
     * When true, the cached record is ignored and the server is always asked.
     */
    private boolean isFromUserCenter = false;
    /**
     * Controls the toasts, and also the dialog shown from a cached record.
     */
    private boolean isShowToast = false;
    private String updateDate;
    public UpdateManager(Context context,boolean isFromUserCenter,boolean isShowToast) {
        super(context);
        this.isFromUserCenter = isFromUserCenter;
        this.isShowToast = isShowToast;
    }

    /**
     * Always builds a fresh instance with both flags false, so it neither shows toasts nor skips
     * the cache.
     */
    public static UpdateManager getInstance(Context context){
        if(manager!=null){
            manager = null;
        }
        manager = new UpdateManager(context,false,false);
        return manager;
    }

    public static UpdateManager getInstance(Context context, boolean isFromUserCenter){
        if(manager!=null){
            manager = null;
        }
        // This overload always turns isShowToast on.
        manager = new UpdateManager(context,isFromUserCenter,true);
        return manager;
    }


    public void getUpdateInfo(){
        String updateInfo = SharedPreUtility.getSharedPre(context).getUpdateInfo();
        GallaVanBrowserLog.log("updateInfo",updateInfo);
        if(!TextUtils.isEmpty(updateInfo) && !isFromUserCenter){
            try{
                // The parts are the date, the update url and the update content; any exception
                // while reading them, such as too few parts, falls through to a fresh request.
                String[] infos = updateInfo.split(";; ");
                if(infos[0].equals(ToolsUtility.getDateToday())){
                    if(isShowToast){
                        // A non-empty url part means the cached check found a new version.
                        if(!TextUtils.isEmpty(infos[1])){
                            Toast.makeText(context,"发现新版本!",Toast.LENGTH_SHORT).show();
                            HelperUtility.showNewVersionDialog(context);
                        }
                    }
                    // A cached record from today returns without a network call, whether or not
                    // anything was shown.
                    return;
                }
            }catch(Exception e){

            }
        }
        getScheduler().sendOperation(
                new GetUpdateInfoOperation(GallaVanBrowser.currentVersionCode, new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation,WebOperation.WebOperationRequestResult data) {
                        GetUpdateInfoOperation.UpdateInfo result = (GetUpdateInfoOperation.UpdateInfo) data.getResponseContent();
                        if(result==null){
                            operationExecutedFailed(operation,null);
                            return;
                        }else{
                            // An empty result_code stores nothing, so the next call asks the
                            // server again.
                            if(!TextUtils.isEmpty(result.result_code)){
                                updateDate = ToolsUtility.getDateToday();
                                StringBuffer sb =  new StringBuffer();
                                sb.append(updateDate);
                                sb.append(";; ");
                                // A code of "1" means a new version: the record becomes "date;;
                                // url;; content", and the dialog is shown before any toast.
                                if(result.result_code.equals("1")) {
                                    GallaVanBrowser.isHasNewVersion = true;
                                    GallaVanBrowser.updateUrl = result.update_url;
                                    sb.append(result.update_url);
                                    sb.append(";; ");
                                    GallaVanBrowser.updateContent = result.update_content;
                                    sb.append(result.update_content);
                                    HelperUtility.showNewVersionDialog(context);
                                    if(isFromUserCenter) {
                                        Toast.makeText(context, "发现新版本!", Toast.LENGTH_SHORT).show();
                                    }else if(isShowToast){
                                        Toast.makeText(context,"发现新版本!",Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    // Otherwise the record keeps only the date followed by two
                                    // separators with nothing between them, so the url part reads
                                    // as empty next time.
                                    GallaVanBrowser.isHasNewVersion = false;
                                    sb.append("");
                                    sb.append(";; ");
                                    sb.append("");
                                    if(isShowToast){
                                        Toast.makeText(context,"当前版本已为最新!",Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // The shared instance is dropped before the record is saved, but
                                // this callback still runs through its own reference.
                                manager = null;
                                // Overwrites the cache so that later calls on the same day take
                                // the early return.
                                SharedPreUtility.getSharedPre(context).setUpdateInfo(sb.toString());
                            }
                        }
                    }

                    // Failures, including a null reply routed here, leave the cache and the flags
                    // untouched.
                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception error) {

                    }
                }));
    }
}
