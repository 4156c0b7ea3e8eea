/*
 * Keeps one weather set in a private file so the widget can show the last weather it received.
 * putWeather truncates the file and writes the current and daily parts as two serialized objects.
 * getCachedWeather reads them back in that same order and gives null on any failure, such as when
 * no file exists yet. A null model throws inside putWeather and is only printed.
 */
package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The last weather the main app sent, kept in the app's own files
 */
public class WeatherDataCache {
    private final File file;

    private WeatherDataCache(Context context) {
        file = new File(context.getFilesDir(), "weather_cache");
    }

    /**
     * Every call builds a new object, but all of them read and write the same file.
     */
    public static WeatherDataCache getInstance(Context context) {
        return new WeatherDataCache(context);
    }

    public WeatherSetModel getCachedWeather() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return new WeatherSetModel((WeatherModel) in.readObject(), (WeatherDailyModel) in.readObject());
        } catch (Exception ex) {
            return null;
        }
    }

    public void putWeather(WeatherSetModel model) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(model.getWeatherModel());
            out.writeObject(model.getDailyModel());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
