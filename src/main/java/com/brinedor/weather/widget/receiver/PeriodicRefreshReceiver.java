/*
 * Keeps the widget's weather fresh with a repeating alarm. scheduleRefresh asks
 * WeatherClientService for weather data at once, then replaces any earlier alarm with an inexact
 * repeating one every 30 minutes; cancelRefresh removes that alarm. Both build the same
 * PendingIntent (request code 0, WeatherClientService, PERIODIC_ALARM_ACTION), which is how the
 * cancel matches the scheduled alarm. onReceive turns that action into the same data request,
 * gated by SwitchChecker and AppUtils.isRefreshEnabled.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.SwitchChecker;
import com.brinedor.weather.widget.a.AppUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * Periodic refresh receiver
 */

public class PeriodicRefreshReceiver extends BroadcastReceiver {
    /**
     * This action is used both by the alarm PendingIntent and by onReceive; the alarm delivers it
     * to WeatherClientService rather than to this receiver.
     */
    public static final String PERIODIC_ALARM_ACTION = "com.brinedor.weather.widget.moonlight.receiver.action.widget.PERIODIC_ALARM";
    public static final long LONG_INTERVAL_MS = 1000 * 1000;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both switches must pass before anything is requested; if either is off, the broadcast
        // does nothing.
        if(!SwitchChecker.isEnabled()) return;
        if (!AppUtils.isRefreshEnabled(context)) {
            return;
        }
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            // Periodic alarm: request fresh weather data
            case PERIODIC_ALARM_ACTION: {
                WeatherClientService.startCommand(context, "com.brinedor.weather.widget.moonlightservice.REQUEST_WEATHER_DAT");
            } break;
        }
    }

    public static void scheduleRefresh(Context context) {
        if(!SwitchChecker.isEnabled()) return;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Call API directly for fast data refresh
        WeatherClientService.startCommand(context, "com.brinedor.weather.widget.moonlightservice.REQUEST_WEATHER_DAT");
        // Set new alarm
        long nextUpdate = MILLIS_PER_HOUR / 2;
        // nextUpdate is MILLIS_PER_HOUR / 2 = 1,800,000 ms (30 minutes) and serves as both the
        // first delay and the interval. FLAG_UPDATE_CURRENT reuses any existing matching
        // PendingIntent, so the cancel call removes the alarm set earlier with it.
        PendingIntent alarmIntent =
                PendingIntent.getService(context, 0,
                        new Intent(context, WeatherClientService.class)
                                .setAction(PERIODIC_ALARM_ACTION),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancel previous alarms
        am.cancel(alarmIntent);

        // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not shift the alarm,
        // and it can wake the device. The inexact repeat lets the system batch deliveries, and the
        // cancel above keeps only one such alarm set.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + nextUpdate,
                nextUpdate,alarmIntent);
    }

    /**
     * Not gated by SwitchChecker, so the alarm can be removed even while refresh is switched off.
     */
    public static void cancelRefresh(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent =
                PendingIntent.getService(context, 0,
                        new Intent(context, WeatherClientService.class)
                                .setAction(PERIODIC_ALARM_ACTION),
                        PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(alarmIntent);
    }
}
