package com.brinedor.temperature.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the main weather app's provider: it answers the widget's call with the weather of the text file
 * named by the system property "weather": city, description, icon id, current °C, unit (0 °C, 1 °F),
 * then one line a day: date max min icon id.
 */
public class WeatherProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("weather")));
            List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();
            for (String line : lines.subList(5, lines.size())) {
                String[] day = line.trim().split("\\s+");
                double max = Double.parseDouble(day[1]), min = Double.parseDouble(day[2]);
                long dt = LocalDate.parse(day[0]).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                days.add(new WeatherDailyModel.WeatherDailyInfo(dt, max, min, fahrenheit(max), fahrenheit(min), Integer.parseInt(day[3])));
            }
            double temp = Double.parseDouble(lines.get(3));
            Bundle answer = new Bundle();
            answer.putParcelable("INTENT_KEY_DATA", new WeatherSetModel(new WeatherModel(lines.get(0), lines.get(1),
                    Integer.parseInt(lines.get(2).trim()), temp, fahrenheit(temp)), new WeatherDailyModel(days)));
            answer.putParcelable("INTENT_KEY_CONFIG", new WeatherConfig(Integer.parseInt(lines.get(4).trim())));
            return answer;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static double fahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
