/*
 * Holds the application instance and the weather config shared by the process. onCreate sets
 * instance first, since getInstance gives null before that. It then registers the screen receiver
 * in code, because screen on and off broadcasts reach only receivers registered at run time.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

public class App extends Application {
    private static App instance;
    /**
     * Unit 0 until requestWeather stores the main app's config. It lives only in memory, so a new
     * process starts at 0 again.
     */
    private WeatherConfig weatherConfig = new WeatherConfig(0);

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), filter);
    }

    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    public void setWeatherConfig(WeatherConfig weatherConfig) {
        this.weatherConfig = weatherConfig;
    }
}
