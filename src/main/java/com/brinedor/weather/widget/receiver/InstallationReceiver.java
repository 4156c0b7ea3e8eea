/*
 * Reacts to package install and removal broadcasts for one fixed weather app package, and ignores
 * broadcasts that are part of an update. An install logs an event and broadcasts an action that
 * WidgetProvider handles by showing the settings icon and rebinding the body click. When AppUtils
 * also reports the app as present, it launches that app and starts the periodic weather refresh. A
 * removal logs an event and broadcasts the action that switches the widget back to the logo and
 * store clicks.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brinedor.weather.widget.a.AppUtils;
import com.brinedor.weather.widget.a.EventTracker;

/**
 * Installation Broadcast Receiver
 */
public class InstallationReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            // Package broadcasts carry the package as a URI, so without data there is nothing to
            // match.
            if (data == null) {
                return;
            }

            String action = intent.getAction();
            // For a package URI, the scheme-specific part is the bare package name.
            String packageName = data.getSchemeSpecificPart();
            // EXTRA_REPLACING is true during an app update, so the remove/add pair of an upgrade
            // does not toggle the widget state.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        EventTracker.logEvent("激活天气主app");
                        WidgetProvider.sendAction(context, "com.brinedor.weather.widget.moonlight.INSTALLED_MAINAPP");
                        if (AppUtils.isMainAppInstalled(context)) {
                            // A failed launch is swallowed, so the refresh below is still
                            // scheduled.
                            try {
                                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(launchIntent);
                            } catch (Exception ex) {

                            }
                            PeriodicRefreshReceiver.scheduleRefresh(context);
                        }

                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        EventTracker.logEvent("移除主天气app");
                        WidgetProvider.sendAction(context, "com.brinedor.weather.widget.moonlight.REMOVE_MAINAPP");
                    }
                    break;
            }
        }
    }
}
