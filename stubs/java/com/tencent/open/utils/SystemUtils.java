/* Stand-in for the Tencent open SDK's device checks (com.tencent.open.utils). */
package com.tencent.open.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    /** Whether mobile QQ is installed. */
    public static boolean checkMobileQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
