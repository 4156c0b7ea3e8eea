package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.brinedor.weather.widget.receiver.WidgetProvider;

/**
 * Background refresh is on while a widget is on the home screen
 */
public class SwitchChecker {

    public static boolean isEnabled() {
        App app = App.getInstance();
        return AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetProvider.class)).length > 0;
    }
}
