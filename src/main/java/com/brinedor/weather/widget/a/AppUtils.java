/*
 * Answers two questions for the widget code: whether the main weather app's package is installed,
 * and whether a network is connected.
 */
package com.brinedor.weather.widget.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

    public static boolean isMainAppInstalled(Context context) {
        try {
            // Only NameNotFoundException means not installed; any other exception reaches the
            // caller.
            context.getPackageManager().getPackageInfo("com.brinedor.temperature.weather", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * @return whether a network is connected
     */
    public static boolean isRefreshEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
