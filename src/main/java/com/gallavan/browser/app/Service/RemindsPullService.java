/*
 * Polls the server for the logged-in user's reminds and raises one notification for them. It runs
 * as a short-lived started service that re-arms itself with an alarm. Each start reloads the
 * stored failure count and posts MSG_ID to the handler, which checks the session, logs an
 * analytics event and sends a RequestRemindsOperation through a lazily built scheduler. Every exit
 * path calls putNewPull and then stopSelf, so further pulls come only from the alarm. A non-empty
 * result is turned into a title and text and handed back to the same handler as NEWS_ID, which
 * posts the notification.
 */
package com.gallavan.browser.app.Service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperationScheduler;
import com.gallavan.browser.app.Network.WebOperations.GetMyRemindInfoOperation;
import com.gallavan.browser.app.Network.WebOperations.RequestRemindsOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class RemindsPullService extends Service {

	/**
	 * Handler message codes: MSG_ID runs a pull, and NEWS_ID shows a notification whose text
	 * travels in Message.obj.
	 */
	private static final int MSG_ID = 777;
	private static final int NEWS_ID = 888;
	/**
	 * Static, so it lasts only as long as the process; a fresh process starts at 0, which makes
	 * isServiceRunning report false.
	 */
	private static long lastActiveTime = 0;
	private WebOperationScheduler scheduler = null;

	/**
	 * Consecutive failed pulls, persisted under FAILED_TIME so that a restart resumes the count.
	 */
	private int failedTime = 0;
	private SharedPreferences sharedPre;
	private static final String FAILED_TIME = "failedNewsTime";
	/**
	 * Delays in ms: 30 min (1,800,000) after a finished pull, and 5 min (300,000) for the quick
	 * retry after a failure.
	 */
	private final long normalInterval = 1000 * 60 * 30;
	private final long errorInterval = 1000 * 60 * 5;
	private final long giveupInterval = 1000 * 60 * 30;
	/**
	 * With 1, the first failure retries after errorInterval, and the second goes back to
	 * normalInterval and resets the count.
	 */
	private final int MAX_FAILED_TIME = 1;

	public static void startServiceInstance(Context context) {
		boolean serviceRunning = isServiceRunning(context);
		if (!serviceRunning) {
			Intent serviceIntent = new Intent(context, RemindsPullService.class);
			context.startService(serviceIntent);
		}
	}

	// Treated as running if the service was active within the last hour.
	private static boolean isServiceRunning(Context context) {
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - lastActiveTime;
		// With lastActiveTime at 0 the difference is the whole epoch time, far above one hour, so
		// the method returns false.
		if (diff > 1000 * 60 * 60) {
			return false;
		}

		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public RemindsPullService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the failure count so the next onStartCommand, possibly in a new process, continues
		// from it.
		sharedPre.edit().putInt(FAILED_TIME, failedTime).commit();
		if (scheduler != null) {
			scheduler.destroy();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sharedPre = getSharedPreferences("gou_wu_dang_browser", MODE_PRIVATE);
		failedTime = sharedPre.getInt(FAILED_TIME, 0);

		handler.sendEmptyMessage(MSG_ID);
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	/**
	 * Built without a Looper, so it is bound to the thread that creates the service, and both
	 * message kinds run there one after another.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ID) {
				// Marks activity before any early return, so startServiceInstance stays quiet for
				// the next hour even when no request is sent.
				lastActiveTime = System.currentTimeMillis();
				// No session, no email, or an auth that is empty or "deleted" skips the request
				// and pulls again in 30 minutes.
				if (!User.getUser(RemindsPullService.this).isLoggedIn()) {
					putNewPull(normalInterval);
					stopSelf();
					return;
				}
				String mEmail = User.getUser(RemindsPullService.this).getEmail();
				if (TextUtils.isEmpty(mEmail)) {
					putNewPull(normalInterval);
					stopSelf();
					return;
				}
				String mAuth = User.getUser(RemindsPullService.this).getAuth();
				if (TextUtils.isEmpty(mAuth) || mAuth.equals("deleted")) {
					putNewPull(normalInterval);
					stopSelf();
					return;
				}
				// Analytics payload: the current hour and minute plus the account type; types 2
				// and 7 get their own names, and any other value takes the default.
				HashMap<String, String> map = new HashMap<>();
				Calendar cal = Calendar.getInstance();
				map.put("hour", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
				GallaVanBrowserLog.log("hour", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
				map.put("minute", String.valueOf(cal.get(Calendar.MINUTE)));
				GallaVanBrowserLog.log("minute", String.valueOf(cal.get(Calendar.MINUTE)));
				int type = User.getUser(RemindsPullService.this).getAccountType();
				String accountT;
				switch (type) {
				case User.AccountType.SINA_ACCOUNT:
					accountT = "SINA_ACCOUNT";
					break;
				case User.AccountType.QQ_ACCOUNT:
					accountT = "QQ_ACCOUNT";
					break;
				default:
					accountT = "GWD_ACCOUNT";
					break;
				}
				map.put("accountType", accountT);
				GallaVanBrowserLog.log("accountType", accountT);
				MobclickAgent.onEvent(RemindsPullService.this, "RemindsNotificationRequest", map);
				RequestRemindsOperation op = new RequestRemindsOperation(mEmail, mAuth, new WebOperation.WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
						ArrayList<GetMyRemindInfoOperation.RemindNews> resultObj = (ArrayList<GetMyRemindInfoOperation.RemindNews>) result.getResponseContent();
						// Any success, even an empty one, clears the failure streak.
						failedTime = 0;
						if (resultObj == null || resultObj.size() == 0) {
							putNewPull(normalInterval);
							stopSelf();
						} else {
							Message msgNews = new Message();
							msgNews.what = NEWS_ID;
							NewsRetryTask task = new NewsRetryTask();
							// With one remind, a type "3" remind shows its own content; any other
							// type gets a generic title and a count of 1.
							if (resultObj.size() == 1) {
								if (resultObj.get(0).remind_type.equals("3")) {
									task.title = "购物党降价提醒";
									task.content = resultObj.get(0).remind_content;
								} else {
									task.title = "购物党提醒";
									task.content = "您有1条新提醒";
								}
							} else if (resultObj.size() > 1) {
								// With several reminds, it finds the first type "3"; if there is
								// none, it shows the generic title with the total count.
								int choosedPosition = 0;
								for (; choosedPosition < resultObj.size(); choosedPosition++) {
									if (resultObj.get(choosedPosition).remind_type.equals("3")) {
										break;
									}
								}
								if (choosedPosition == resultObj.size()) {
									task.title = "购物党提醒";
									task.content = "您有" + resultObj.size() + "条提醒";
								} else {
									// Among type "3" reminds it keeps the one with the largest
									// absolute price_diff, and the strict < keeps the earliest on
									// ties. For example, diffs -5, 12 and -12 give 5, 12 and 12,
									// so the second is chosen. price_diff must parse as an int.
									int priceDiff = Math.abs(Integer.parseInt(resultObj.get(choosedPosition).price_diff));
									for (int j = choosedPosition + 1; j < resultObj.size(); j++) {
										if (resultObj.get(j).remind_type.equals("3")) {
											if (priceDiff < Math.abs(Integer.parseInt(resultObj.get(j).price_diff))) {
												choosedPosition = j;
												priceDiff = Math.abs(Integer.parseInt(resultObj.get(j).price_diff));
											}
										}
									}
									task.title = "购物党降价提醒";
									task.content = resultObj.get(choosedPosition).remind_content;
								}
							}

							// The notification is posted on a later pass of the handler, not
							// inside this callback.
							msgNews.obj = task;
							handler.sendMessage(msgNews);
							putNewPull(normalInterval);
							stopSelf();
						}
					}

					@Override
					public void operationExecutedFailed(WebOperation op, Exception exception) {
						try {
							// Trace: count 0 fails, so the count becomes 1 and the retry comes in
							// 5 min; count 1 fails, so the count goes back to 0 and the next pull
							// is in 30 min.
							if (failedTime >= MAX_FAILED_TIME) {
								failedTime = 0;
								putNewPull(normalInterval);
							} else {
								failedTime += 1;
								putNewPull(errorInterval);
							}
						} catch (Exception e) {

						}
						stopSelf();
					}
				});

				// The request is asynchronous; the callbacks above do the rescheduling and
				// stopping.
				getScheduler().sendOperation(op);
			} else if (msg.what == NEWS_ID) {
				NewsRetryTask task = (NewsRetryTask) msg.obj;
				String title = task.title;
				String content = task.content;
				postLaunchAppNotification(title, content);
				stopSelf();
			}
		}
	};

	/**
	 * Arms a one-shot alarm that starts this service again after timeDiff ms of elapsed time,
	 * waking the device if needed. The intent, request code and flags are fixed, so each call
	 * yields a matching PendingIntent and replaces the earlier alarm instead of adding one.
	 */
	private void putNewPull(long timeDiff) {
		AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("test", null, RemindsPullService.this, RemindsPullService.class);
		PendingIntent pi = PendingIntent.getService(RemindsPullService.this, 0, intent, 0);
		mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeDiff, pi);
	}

	/**
	 * Built on first use and kept so that onDestroy destroys the same instance.
	 */
	private WebOperationScheduler getScheduler() {
		if (scheduler == null) {
			scheduler = new WebOperationScheduler(this);
		}

		return scheduler;
	}

	/**
	 * Logs a show event with the same fields as the request event, then posts a notification that
	 * opens the news center at tab 0.
	 */
	private void postLaunchAppNotification(String title, String content) {
		HashMap<String, String> map = new HashMap<>();
		Calendar cal = Calendar.getInstance();
		map.put("hour", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
		GallaVanBrowserLog.log("hour", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
		map.put("minute", String.valueOf(cal.get(Calendar.MINUTE)));
		GallaVanBrowserLog.log("minute", String.valueOf(cal.get(Calendar.MINUTE)));
		int type = User.getUser(this).getAccountType();
		String accountT;
		switch (type) {
		case User.AccountType.SINA_ACCOUNT:
			accountT = "SINA_ACCOUNT";
			break;
		case User.AccountType.QQ_ACCOUNT:
			accountT = "QQ_ACCOUNT";
			break;
		default:
			accountT = "GWD_ACCOUNT";
			break;
		}
		map.put("accountType", accountT);
		GallaVanBrowserLog.log("accountType", accountT);
		MobclickAgent.onEvent(RemindsPullService.this, "RemindsNotificationShow", map);
		Intent intent = new Intent(this, MyNewsCenterActivity.class);
		intent.putExtra("tab_position", 0);
		intent.setAction("com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity.FROMNEWSALERT");
		Notification notification = new Notification();
		notification.icon = R.drawable.icon72;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		String tickerText = String.format("%s: %s", title, content);
		notification.tickerText = tickerText;

		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code
		// 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id makes each new reminder replace the previous one rather than stack.
		notificationManager.notify(GallaVanBrowser.REMINDS_NOTIFICATION_ID, notification);
	}

	/**
	 * Carries the title and text from the success callback to the NEWS_ID branch through
	 * Message.obj.
	 */
	private static class NewsRetryTask {
		String title;
		String content;
	}
}
