/*
 * Fetches the announcement list at most once per calendar day and posts the first announcement as
 * a status-bar notification. getAnnounceNotification compares today's date with the date saved in
 * shared preferences and sends a GetAnnouncementListOperation through the shared scheduler. On a
 * usable reply it saves the date and hands the first item to showNotification. That method records
 * an analytics event and builds a notification whose tap target depends on whether the user is
 * logged in.
 */
package com.gallavan.browser.app.Manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity;
import com.gallavan.browser.app.Activities.UserCenter.SystemNewsActivity;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Model.SystemNews;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetAnnouncementListOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.DeviceUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.Utility.ToolsUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 公告逻辑。
 */
public class AnnounceManager extends BaseManager {

    /**
     * Created by the first getInstance call, so the Context passed then is the one every later
     * caller uses.
     */
    private static AnnounceManager manager = null;

    public AnnounceManager(Context context) {
        super(context);
    }

    public static AnnounceManager getInstance(Context context){
        if(manager == null){
            manager = new AnnounceManager(context);
        }
        return manager;
    }

    /* 获取公告。*/
    public void getAnnounceNotification(){
        final String currentDate = ToolsUtility.getDateToday();
        GallaVanBrowserLog.log("AnnouncementDate", currentDate);
        // The saved date is written only after a successful non-null reply, so a failed or skipped
        // request leaves it unchanged and the next call tries again the same day.
        if(!currentDate.equals(SharedPreUtility.getSharedPre(context).getAnnouncementNotificationDate())){
            String deviceId = DeviceUtility.getInstance(context).getDeviceId();
            // With an empty device id no request is sent and the date is not saved.
            if(!TextUtils.isEmpty(deviceId)){
                getScheduler().sendOperation(
                        new GetAnnouncementListOperation(deviceId, new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                        ArrayList<SystemNews> result = (ArrayList<SystemNews>)data.getResponseContent();
                        // A null list is routed to the failure handler, which does nothing, so the
                        // day is not marked as done.
                        if(result == null){
                            operationExecutedFailed(operation,null);
                            return;
                        }else{
                            // The date is stored before the list is checked, so an empty list or a
                            // first item with an empty title still counts as today's fetch, and
                            // nothing is shown until the next day.
                            SharedPreUtility.getSharedPre(context).setAnnouncementNotification(currentDate);
                            // Only the first announcement is shown; any others in the list are
                            // ignored.
                            if(result.size()!=0 && !TextUtils.isEmpty(result.get(0).title)){
                                showNotification(result.get(0));
                            }
                        }
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception error) {

                    }
                }));
            }
        }
    }

    private void showNotification(SystemNews news){
        Intent i;
        // Analytics parameters are the current hour (0 to 23), the minute, and the login state as
        // "true" or "false", all sent as one AnnouncementNotificationShow event.
        HashMap<String,String> map = new HashMap<String,String>();
        Calendar calendar = Calendar.getInstance();
        map.put("hour", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        GallaVanBrowserLog.log("hour",String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        map.put("minute", String.valueOf(calendar.get(Calendar.MINUTE)));
        GallaVanBrowserLog.log("minute",String.valueOf(calendar.get(Calendar.MINUTE)));
        map.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
        GallaVanBrowserLog.log("isLogin",String.valueOf(User.getUser(context).isLoggedIn()));
        MobclickAgent.onEvent(context, "AnnouncementNotificationShow", map);
        // Logged-in users are sent to the news center opened at tab position 1, and others to the
        // system news screen; apart from that the two branches build the same notification.
        if(User.getUser(context).isLoggedIn()){
            i = new Intent(context, MyNewsCenterActivity.class);
            i.putExtra("tab_position", 1);
            i.setAction("com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity.FROMANNOUNCEALERT");
            // Legacy fields are set on a bare Notification, and recoverBuilder below then carries
            // them into a Notification.Builder.
            Notification notification = new Notification();

            //设置通知在状态栏显示的图标
            notification.icon = R.drawable.icon72;
            //设置通知打开的默认动作
            notification.defaults = Notification.DEFAULT_LIGHTS;
            // The defaults are OR-ed together so lights, sound and vibration all apply, and
            // FLAG_AUTO_CANCEL removes the notification once it is tapped.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            //定义一个PendingIntent对象，当用户点击了状态栏上的图标时，该Intent会被触发
            notification.when = System.currentTimeMillis();
            // For example, title "Update" and content "New tabs" give the ticker "Update: New
            // tabs".
            notification.tickerText = String.format("%s: %s",news.title,news.content);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
            // replaces its extras rather than creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            //设置通知的事件消息
            notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(news.title)
                    .setContentText(news.content).setContentIntent(pendingIntent).build();
            //把Notification传递给NotificationManager
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the id is fixed, a newer announcement replaces one that is still showing
            // instead of stacking.
            mNotificationManager.notify(GallaVanBrowser.ANNOUNCE_NOTIFICATION_ID,notification);
        }else{
            // No tab_position extra is set here, so the target screen receives only the action.
            i = new Intent(context, SystemNewsActivity.class);
            i.setAction("com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity.FROMANNOUNCEALERT");
            Notification notification = new Notification();

            //设置通知在状态栏显示的图标
            notification.icon = R.drawable.icon72;
            //设置通知打开的默认动作
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            //定义一个PendingIntent对象，当用户点击了状态栏上的图标时，该Intent会被触发
            notification.when = System.currentTimeMillis();
            notification.tickerText = String.format("%s: %s",news.title,news.content);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            //设置通知的事件消息
            notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(news.title)
                    .setContentText(news.content).setContentIntent(pendingIntent).build();
            //把Notification传递给NotificationManager
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(GallaVanBrowser.ANNOUNCE_NOTIFICATION_ID
                    ,notification);
        }
    }
}
