package com.brinedor.weather.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Stand-in for the home screen's part of AppWidgetManager: Robolectric's shadow ignores
 * updateAppWidget(ComponentName, RemoteViews), this one hands it to each widget of the provider.
 * Partial updates merge into the widget's last views, as in Android.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
        for (int id : ids) {
            RemoteViews last = ReflectionHelpers.getField(ReflectionHelpers.<Map<Integer, ?>>getField(this, "widgetInfos").get(id), "lastRemoteViews");
            if (last != null) {
                last.mergeRemoteViews(views);
            }
            updateAppWidget(id, last == null ? views : last);
        }
    }

    public void deleteWidget(int id) {
        ReflectionHelpers.<Map<Integer, ?>>getField(this, "widgetInfos").remove(id);
    }
}
