package com.brinedor.weather.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.WeatherProvider;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android and the launcher around the widget: installs the main app's stand-in, places the widget,
 * taps its views, fires its alarm and runs the service starts that Robolectric only records.
 * As a test class it is the start: mvn -B test -Dtest=Home -Dweather=FILE -Dsteps="refresh skin ..."
 */
@RunWith(RobolectricTestRunner.class)
public class Home {
    public static final String MAIN_APP = "com.brinedor.temperature.weather";
    public final Application app = RuntimeEnvironment.getApplication();
    public final HostAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(app));
    public final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    public final List<String> started = new ArrayList<>();
    public int id;

    public void installMainApp() {
        Robolectric.setupContentProvider(WeatherProvider.class, WeatherClientService.MAIN_APP_PROVIDER.getAuthority());
        ComponentName main = new ComponentName(MAIN_APP, MAIN_APP + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    public void removeMainApp() {
        shadowOf(app.getPackageManager()).removePackage(MAIN_APP);
    }

    public void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        runServices();
    }

    public void place() {
        id = widgets.createWidget(WidgetProvider.class, R.layout.weather_widget);
        runServices();
    }

    public void rotate() {
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
    }

    public View view(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    public void tap(int viewId) {
        view(viewId).performClick();
        runServices();
    }

    public void alarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        runServices();
    }

    public void packageChanged(String action) {
        // Android delivers package broadcasts to registered receivers, with extras such as
        // EXTRA_UID and EXTRA_REPLACING. This step calls a fresh InstallationReceiver directly,
        // and it gets only the action and the package URI.
        new InstallationReceiver().onReceive(app, new Intent(action, Uri.fromParts("package", MAIN_APP, null)));
        runServices();
    }

    /**
     * Android keeps one running service instance, calls onCreate once and raises startId on each
     * start. This method builds a new service for every recorded start and always passes startId
     * 1.
     */
    public void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getAction().replaceAll(".*\\.", ""));
            Robolectric.buildService(WeatherClientService.class, intent).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        installMainApp();
        place();
        View widget = widgets.getViewFor(id);
        print("place", widget);
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            switch (step) {
                case "refresh": tap(R.id.iv_refresh); break;
                case "wait": Thread.sleep(5500); break;
                case "skin": tap(R.id.iv_skin); break;
                case "widget": tap(R.id.relativeLayout); break;
                case "setting": tap(R.id.iv_setting); break;
                case "alarm": alarm(); break;
                case "rotate": rotate(); widget = widgets.getViewFor(id); break;
                case "screen-on": screenOn(); break;
                case "remove-app": removeMainApp(); packageChanged(Intent.ACTION_PACKAGE_REMOVED); break;
                case "install-app": installMainApp(); packageChanged(Intent.ACTION_PACKAGE_ADDED); break;
                case "delete":
                    // Android sends ACTION_APPWIDGET_DELETED for each removed widget and
                    // ACTION_APPWIDGET_DISABLED only after the last one goes. This step skips
                    // DELETED and delivers DISABLED by hand, so onDeleted never runs.
                    WidgetProvider provider = (WidgetProvider) widgets.getAppWidgetProviderFor(id);
                    widgets.deleteWidget(id);
                    provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
                    runServices();
                    break;
                default: continue;
            }
            print(step, widget);
        }
    }

    private void print(String step, View widget) {
        System.out.println("== " + step);
        print(widget, "");
        System.out.println("skin: " + app.getSharedPreferences("widget", Context.MODE_PRIVATE).getString("KEY_LASTEST_WIDGET_BACKGROUND", null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        System.out.println("opened: " + (opened == null ? null : opened.getComponent() != null ? opened.getComponent().flattenToShortString() : opened.getData()));
        System.out.println("alarms: " + alarms.getScheduledAlarms().size() + ", service starts: " + started);
        started.clear();
    }

    /** The image that an ImageView shows, by its resource name */
    public static String image(View view) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        return drawable instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) drawable).getBitmap()).getDescription().replaceAll(".*/", "") : null;
    }

    private void print(View view, String indent) {
        if (view.getId() != View.NO_ID) {
            int visibility = view.getVisibility();
            System.out.println(indent + app.getResources().getResourceEntryName(view.getId()) + " "
                    + (visibility == View.VISIBLE ? "visible" : visibility == View.INVISIBLE ? "invisible" : "gone")
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                    + (image(view) != null ? " " + image(view) : ""));
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
