/*
 * Application start-up hook that initializes Fresco image loading and turns off Umeng's automatic
 * activity duration tracking, so each activity reports its own page start and end. It also starts
 * Bugly crash reporting, labelled with the installed version and channel.
 */
package com.gallavan.browser.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

public class GWDCompare extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        MobclickAgent.openActivityDurationTrack(false);

        initBugly();
    }

    private void initBugly() {
        // The version reported is versionName/versionCode, e.g. 2.0 and 16013001 give
        // 2.0/16013001. If the package lookup throws, the exception is only printed and Bugly
        // still starts with whatever the strategy holds by then.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            int code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String version = name + "/" + code;

            strategy.setAppVersion(version);


            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // The channel comes from the UMENG_CHANNEL meta-data, defaulting to GuanWang if that
            // key is absent. With no meta-data the channel stays unset.
            if (metaData != null && !metaData.isEmpty()) {
                String channel = metaData.getString("UMENG_CHANNEL", "GuanWang");
                strategy.setAppChannel(channel);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
    }
}
