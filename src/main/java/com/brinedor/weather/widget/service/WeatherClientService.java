/*
 * Runs one action per start request: a weather request, a skin change, a refresh or alarm, or a
 * tap that opens the main app or its store page. A weather request calls the main app's provider,
 * keeps the config in App, writes the set to WeatherDataCache and broadcasts it. The other actions
 * mostly hand the action to WidgetProvider.sendAction. Every start returns START_NOT_STICKY, so
 * the system does not restart the service after killing it.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataCache;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.a.AppUtils;
import com.brinedor.weather.widget.a.EventTracker;
import com.brinedor.weather.widget.a.PrefsHelper;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import java.util.Arrays;

/**
 * Asks the main weather app for the weather, and hands the widget's clicks and alarms on
 */
public class WeatherClientService extends Service {
    public static final Uri MAIN_APP_PROVIDER = Uri.parse("content://com.brinedor.temperature.weather.provider");
    /**
     * Used both as the start action and as the method name passed to the provider's call.
     */
    public static final String REQUEST_WEATHER_DAT = "com.brinedor.weather.widget.moonlightservice.REQUEST_WEATHER_DAT";

    public static void startCommand(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no intent or no action has nothing to run.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case REQUEST_WEATHER_DAT:
                requestWeather();
                break;
            case "com.brinedor.weather.widget.moonlight.CLICK_SKIN": {
                String[] skins = getResources().getStringArray(R.array.widget_skins);
                // A stored name missing from the array gives index -1, so next is 0 and the first
                // skin is saved. With skins a, b, c and b stored, next is 2 and c is saved; from c
                // the modulo wraps back to a.
                int next = Arrays.asList(skins).indexOf(PrefsHelper.getString(this, "KEY_LASTEST_WIDGET_BACKGROUND", skins[0])) + 1;
                PrefsHelper.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", skins[next % skins.length]);
                // The skin is saved before the widget gets the action, so the new name is already
                // there when it does.
                WidgetProvider.sendAction(this, action);
            }
            break;
            case "com.brinedor.weather.widget.moonlight.CLICK_REFRESH":
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
                WidgetProvider.sendAction(this, action);
                break;
            case "com.brinedor.weather.widget.moonlight.CLICK_WIDGET":
                // Checked on every tap, so installing or removing the main app changes the target
                // at once.
                if (AppUtils.isMainAppInstalled(this)) {
                    EventTracker.logEvent("点击widget进入主天气app");
                    new WidgetProvider().openMainApp(this);
                } else {
                    EventTracker.logEvent("点击widget跳到googleplay");
                    // A service has no task of its own, so the activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinedor.temperature.weather")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "com.brinedor.weather.widget.moonlight.CLICK_SETTING":
                EventTracker.logEvent("点击设置按钮");
                new WidgetProvider().openMainApp(this);
                break;
        }
        return START_NOT_STICKY;
    }

    private void requestWeather() {
        if (!AppUtils.isMainAppInstalled(this)) {
            return;
        }
        try {
            Bundle answer = getContentResolver().call(MAIN_APP_PROVIDER, REQUEST_WEATHER_DAT, null, null);
            // A null answer throws here and is caught below, leaving cache and config unchanged.
            // The class loader lets getParcelable find this app's classes.
            answer.setClassLoader(getClassLoader());
            WeatherSetModel model = answer.getParcelable("INTENT_KEY_DATA");
            WeatherConfig config = answer.getParcelable("INTENT_KEY_CONFIG");
            if (config != null) {
                App.getInstance().setWeatherConfig(config);
            }
            // A missing data entry makes model null. putWeather then only prints an error, and the
            // broadcast still goes out with a null extra.
            WeatherDataCache.getInstance(this).putWeather(model);
            sendBroadcast(new Intent("com.brinedor.weather.widget.moonlight.ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", model));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
