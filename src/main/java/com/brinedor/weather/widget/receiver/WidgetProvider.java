/*
 * Drives the home-screen weather widget. Weather arrives as a WeatherSetModel, either in an update
 * broadcast or from WeatherDataCache during onUpdate, and renderWeather rebuilds the whole layout
 * from it: city, description, skin background, current temperature bitmap, a header high/low,
 * forecast rows and click handlers. Every click handler is a PendingIntent to WeatherClientService
 * with its own action, and the handlers chosen depend on whether the main weather app is
 * installed. The install receiver's broadcasts swap those handlers through partial updates.
 * Refresh and alarm scheduling go through PeriodicRefreshReceiver; the skin key comes from shared
 * preferences.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataCache;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.a.AppUtils;
import com.brinedor.weather.widget.a.BitmapUtils;
import com.brinedor.weather.widget.a.DateUtils;
import com.brinedor.weather.widget.a.EventTracker;
import com.brinedor.weather.widget.a.PrefsHelper;
import com.brinedor.weather.widget.a.TextStyleUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 桌面组件.
 * 1. 点击自身，进入主应用 ACTION start app
 * 2. 点击点击刷新按钮，获取天气数据 ACTION start service get weather
 * 3. 点击GP，跳转到GP ACTION start GP
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * Set once renderWeather gets past its weather-model check; onUpdate then skips re-rendering
     * from the cache. Only this instance's flag is consulted.
     */
    private boolean updating = false;
    /**
     * Holds the skin key most recently read from preferences by applySkin.
     */
    private String backgroundKey;


    /**
     * A partial update merges these view changes into every placed instance of this widget instead
     * of replacing the layout, so views not touched here keep their state.
     */
    private static void partiallyUpdateWidget(Context context, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), views);
    }

    /**
     * Sends an implicit broadcast that carries only the action; a failure to send is printed, not
     * rethrown.
     */
    public static void sendAction(Context context, String action) {
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDisabled and onDeleted before the custom actions below are checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Filled by the skin and main-app branches, which then push it as a partial update.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        switch (action) {
            case "com.brinedor.weather.widget.moonlight.ACTION_UPDATE_WEATHER": {
                WeatherSetModel model = intent.getParcelableExtra("INTENT_KEY_DATA");
                // Renders directly from the model in the broadcast; renderWeather returns early if
                // it is null.
                renderWeather(context, -1, model);
            }
            break;
            case "com.brinedor.weather.widget.moonlight.CLICK_REFRESH":
                EventTracker.logEvent("点击刷新按钮");
                this.refreshWidget(context);
                break;
            case "com.brinedor.weather.widget.moonlight.CLICK_SKIN":
                applySkin(context, views);
                partiallyUpdateWidget(context, views);
                break;
            case "com.brinedor.weather.widget.moonlight.INSTALLED_MAINAPP":
                EventTracker.logEvent("激活天气主app");
                // Once the main app is installed, the top-right icon becomes the settings button
                // and the body click is rebound.
                setSettingClick(context, views);
                setMainAppClick(context, views);
                partiallyUpdateWidget(context, views);
                break;
            case "com.brinedor.weather.widget.moonlight.REMOVE_MAINAPP":
                EventTracker.logEvent("移除主天气app");
                // The reverse of the installed case: logo icon and store click.
                setLogoClick(context, views);
                setGooglePlayClick(context, views);
                partiallyUpdateWidget(context, views);
                break;
        }
    }

    /**
     * 换肤
     *
     * @param context
     */
    private void applySkin(Context context, RemoteViews views) {
        // A null or empty key means no skin was chosen, so the background keeps whatever the
        // layout or an earlier update set.
        backgroundKey = PrefsHelper.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);//获取皮肤key
        if (backgroundKey == null || backgroundKey.equals("")) {
            return;
        }
        // Loads the bitmap for the key and passes it through BitmapUtils.transformBitmap with
        // argument 2 before setting it as the background.
        views.setImageViewBitmap(R.id.widget_background, BitmapUtils.transformBitmap(BitmapUtils.loadBitmap(backgroundKey), 2));//设置背景

        Log.e("TAG", "换肤完成");

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // scheduleRefresh also requests fresh data immediately, so each widget update both fetches
        // data now and resets the 30-minute alarm.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // Cached weather is shown right away, so a newly placed widget is not empty while the
        // request runs; this is skipped once this instance has rendered.
        if (!updating) {
            WeatherSetModel setModel = WeatherDataCache.getInstance(context).getCachedWeather();
            if (setModel != null) {
                renderWeather(context, 0, setModel);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventTracker.logEvent("添加桌面小部件");
        // Runs when the first instance of the widget is placed.
        PeriodicRefreshReceiver.scheduleRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventTracker.logEvent("移除桌面小部件");
        // Runs after the last instance is removed: stops the service and cancels the alarm before
        // the superclass call.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    /**
     * 刷新天气
     *
     * @param context
     */

    private void refreshWidget(Context context) {
        // Shows the progress spinner in place of the refresh button, then requests data and resets
        // the alarm through scheduleRefresh.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // 5秒后恢复刷新按钮
        Timer timer = new Timer();
        // After 5,000 ms, the timer thread restores the refresh button and hides the spinner
        // whether or not data arrived; cancel ends the timer, since this is its only task.
        TimerTask timerTask = new TimerTask() {

            public void run() {

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                views.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.GONE);
                partiallyUpdateWidget(context, views);
                timer.cancel();

            }

        };

        timer.schedule(timerTask, 5000);
        // Pushed after the timer is scheduled; the 5-second delay keeps the restore from landing
        // first.
        partiallyUpdateWidget(context, views);
    }

    /**
     * Builds a complete RemoteViews and applies it with updateAppWidget, which replaces the
     * widget's previous views, so skin, click handlers and every text must be set again each time.
     * Returns without changes when the set, its weather model or the app's WeatherConfig is null.
     */
    public void renderWeather(Context context, int dayOfWeek, WeatherSetModel set) {
        if (set == null) {
            return;
        }

        WeatherModel weatherModel = set.getWeatherModel();
        if (weatherModel == null) {
            return;
        }
        updating = true;

        WeatherConfig config = App.getInstance().getWeatherConfig();
        if (config == null) {
            return;
        }

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        // Hides the error view left from a failed load and shows the weather views.
        views.setViewVisibility(R.id.loading_error, View.GONE);

        views.setTextViewText(R.id.city, weatherModel.getCity());
        views.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());

        applySkin(context, views);//重新设置一次皮肤

        // The temperature is drawn into a bitmap at this pixel size with the typeface from
        // TextStyleUtils.
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        views.setImageViewResource(R.id.icon_weather, getWeatherIcon(weatherModel.getWeatherIconID()));

        // 显示温度：华氏/摄氏度
        if (config.getTemperatureUnit() == 0) {
            // Unit 0 uses getCurrentTemp and any other value uses getCurrentTempFah. The int cast
            // truncates toward zero, so 23.7 shows "23°" and -3.7 shows "-3°".
            views.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), TextStyleUtils.getTypeface(), textSize, Color.WHITE));
        } else {
            views.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), TextStyleUtils.getTypeface(), textSize, Color.WHITE));
        }

        /* 设置点击事件 */

        bindClickListeners(context, views);

        WeatherDailyModel dailyModel = set.getDailyModel();
        // Without a forecast list, the header high/low and the rows are left unset.
        if (dailyModel != null && dailyModel.getWeathers() != null) {
            // 最多显示5天
            List<WeatherDailyModel.WeatherDailyInfo> dailys;
            // Caps the list at 5 entries; the first becomes the header high/low, so at most 4 rows
            // are added.
            if (dailyModel.getWeathers().size() > 5) {
                dailys = dailyModel.getWeathers().subList(0, 5);
            } else {
                dailys = dailyModel.getWeathers();
            }

            // Empties the row container so it holds only the rows added below.
            views.removeAllViews(R.id.linearLayout);
            for (int i = 0; i < dailys.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo item = dailys.get(i);
                // Index 0 fills the header instead of a row; a max of 28.9 and a min of 19.2 show
                // "28°/19°".
                if (i == 0) {
                    if (config.getTemperatureUnit() == 0) {//华氏/摄氏度
                        views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) item.getTempMax(), (int) item.getTempMin()));
                    } else {
                        views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) item.getTempMaxFah(), (int) item.getTempMinFah()));
                    }
                } else {
                    RemoteViews itemView = new RemoteViews(context.getPackageName(), R.layout.item);

                    // 显示温度：华氏/摄氏度

                    if (config.getTemperatureUnit() == 0) {//华氏/摄氏度
                        itemView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) item.getTempMax(), (int) item.getTempMin()));
                    } else {
                        itemView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) item.getTempMaxFah(), (int) item.getTempMinFah()));
                    }

                    // The weekday label is derived from the entry's dt by DateUtils.
                    itemView.setTextViewText(R.id.item_week, DateUtils.getWeekDay(item.getDt()));
                    itemView.setImageViewResource(R.id.item_weather, getWeatherIcon(item.getWeatherIconID()));
                    views.addView(R.id.linearLayout, itemView);
                }

            }
        }
        // The component name applies this full replacement to every instance of the widget.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetProvider.class), views);
    }

    /***
     *根据型号返回 天气icon  资源id
     */
    public int getWeatherIcon(int weatherid) {
        int resid;

        // Several codes share an icon: 11–14 and 19 give rain, 15, 17 and 18 snow, 8 and 9 fog,
        // and 6 and 7 broken clouds. Any unlisted code falls back to the clear icon.
        switch (weatherid) {
            case 0:
                resid = R.mipmap.clear;
                break;
            case 1:
                resid = R.mipmap.nt_clear;
                break;
            case 2:
                resid = R.mipmap.fewclouds;
                break;
            case 3:
                resid = R.mipmap.nt_fewclouds;
                break;
            case 11:
                resid = R.mipmap.rain;
                break;
            case 12:
                resid = R.mipmap.rain;
                break;
            case 13:
                resid = R.mipmap.rain;
                break;
            case 14:
                resid = R.mipmap.rain;
                break;
            case 7:
                resid = R.mipmap.brokenclouds;
                break;
            case 8:
                resid = R.mipmap.fog;
                break;

            case 9:
                resid = R.mipmap.fog;
                break;
            case 10:
                resid = R.mipmap.hazy;
                break;
            case 4:
                resid = R.mipmap.scatteredclouds;
                break;
            case 5:
                resid = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                resid = R.mipmap.brokenclouds;
                break;
            case 17:
                resid = R.mipmap.snow;
                break;
            case 18:
                resid = R.mipmap.snow;
                break;
            case 19:
                resid = R.mipmap.rain;
                break;
            case 15:
                resid = R.mipmap.snow;
                break;
            case 16:
                resid = R.mipmap.tstorms;
                break;
            default:
                resid = R.mipmap.clear;
                break;

        }

        return resid;
    }


    /**
     * 点击widget进入主app
     *
     * @param context
     */
    public void openMainApp(Context context) {
        // Launches the main app's launcher activity in a new task, clearing activities above it;
        // any exception is printed and ignored.
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 点击logo
     *
     * @param context
     */
    public void setLogoClick(Context context, RemoteViews views) {
        // The logo replaces the settings icon, and its click sends CLICK_WIDGET to
        // WeatherClientService.
        views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try {
            // All PendingIntents here use request code 0 and stay distinct because their actions
            // differ; FLAG_UPDATE_CURRENT reuses the existing one for the same action.
            views.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.moonlight.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 点击设置
     *
     * @param context
     */
    public void setSettingClick(Context context, RemoteViews views) {
        views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        // The settings icon's click sends CLICK_SETTING to WeatherClientService.
        views.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.moonlight.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * 点击进入googleplay市场
     *
     * @param context
     */
    public void setGooglePlayClick(Context context, RemoteViews views) {
        try {
            // Binds the layout body to the same CLICK_WIDGET intent that setMainAppClick uses.
            views.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.moonlight.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * 点击进入主天气app
     *
     * @param context
     */
    public void setMainAppClick(Context context, RemoteViews views) {
        // Binds the layout body to the same CLICK_WIDGET intent that setGooglePlayClick uses.
        views.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.moonlight.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));

    }

    /**
     * 绑定按钮点击事件，Intent 传入 service
     *
     * @param context
     * @param views
     */
    private void bindClickListeners(Context context, RemoteViews views) {
        //  换设置皮肤图标
        if (!AppUtils.isMainAppInstalled(context)) {
            // Without the main app, the icon shows the logo and the body gets setGooglePlayClick;
            // with it, the icon is the settings button and the body gets setMainAppClick.
            setLogoClick(context, views);
        } else {
            setSettingClick(context, views);
        }
        //  换googleplay皮肤
        if (!AppUtils.isMainAppInstalled(context)) {
            setGooglePlayClick(context, views);
        } else {
            setMainAppClick(context, views);
        }

        // The skin and refresh buttons are bound the same way in both cases, to CLICK_SKIN and
        // CLICK_REFRESH on the service.
        views.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.moonlight.CLICK_SKIN"), PendingIntent.FLAG_UPDATE_CURRENT));

        views.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.moonlight.CLICK_REFRESH"), PendingIntent.FLAG_UPDATE_CURRENT));

    }
}
