/*
 * On screen-on, refreshes the widget's weather at most once per 10 minutes, using a wall-clock
 * timestamp stored in preferences under "screen_on". With the main app installed, the refresh goes
 * through PeriodicRefreshReceiver.scheduleRefresh; otherwise it broadcasts the refresh-click
 * action to WidgetProvider. Screen-off is ignored.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.a.AppUtils;
import com.brinedor.weather.widget.a.PrefsHelper;

/**
 * Screen On/Off receiver
 */

public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenListenerReceiver";

    /**
     * 10 × 60,000 = 600,000 ms.
     */
    private static final long REFRESH_INTERVAL_MS = 10 * PeriodicRefreshReceiver.MILLIS_PER_MINUTE;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON: {
                onScreenOn(context);
            }
            break;
            case Intent.ACTION_SCREEN_OFF: {

            }
            break;
        }
    }

    private void onScreenOn(Context context) {
        final long lastRefreshTime = PrefsHelper.getLong(context, "screen_on", 0L);

        long now = System.currentTimeMillis();
        // With no stored value, the default 0 makes the gap huge, so the first screen-on always
        // refreshes. A screen-on 4 minutes after the last refresh gives 240,000 < 600,000 and
        // returns.
        if (now - lastRefreshTime < REFRESH_INTERVAL_MS) {
            return;
        }
        // The time is stored before refreshing, so repeated screen-ons inside the window are
        // dropped.
        PrefsHelper.putLong(context, "screen_on", now);
        if (AppUtils.isMainAppInstalled(context)) {
            PeriodicRefreshReceiver.scheduleRefresh(context);

        } else {
            WidgetProvider.sendAction(context, "com.brinedor.weather.widget.moonlight.CLICK_REFRESH");

        }
    }

}
