/*
 * Drives the widget under Robolectric through the Home harness. Each test places the widget, taps
 * views, fires the alarm or changes the main app's package, then checks the drawn views, service
 * starts, launched activities and scheduled alarms. home.started lists the last part of each
 * started action, in order. The main app's answer is read from the file named by the weather
 * property.
 */
package com.brinedor.weather.widget;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.weather.host.Home;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Home home = new Home();

    @Before
    public void setUp() {
        // Runs before each test, so a test that points the property at its own file does not
        // affect later ones.
        System.setProperty("weather", "weather.txt");
    }

    private void placeWithMainApp() {
        home.installMainApp();
        home.place();
        // Drops the starts that placing caused, so later asserts list only the test's own actions.
        home.started.clear();
    }

    private String text(int id) {
        return ((TextView) home.view(id)).getText().toString();
    }

    private String opened() {
        Intent intent = shadowOf(home.app).getNextStartedActivity();
        // A launched app is matched by package name and the store page by its data string. With no
        // started activity this throws, and the test fails.
        return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getDataString();
    }

    @Test
    public void placingAsksTheMainAppShowsFiveDaysAndSetsTheAlarm() {
        placeWithMainApp();
        assertEquals("Lisbon", text(R.id.city));
        assertEquals("Light rain", text(R.id.weather_des));
        assertEquals("18°/11°", text(R.id.max_min));
        assertEquals(View.GONE, home.view(R.id.loading_error).getVisibility());
        ViewGroup days = (ViewGroup) home.view(R.id.linearLayout);
        assertEquals(4, days.getChildCount());
        assertEquals("Thu", ((TextView) days.getChildAt(0).findViewById(R.id.item_week)).getText().toString());
        assertEquals("16°/10°", ((TextView) days.getChildAt(0).findViewById(R.id.item_temp)).getText().toString());
        // Placement must leave exactly one scheduled alarm, the one that alarm() fires in later
        // tests.
        assertEquals(1, home.alarms.getScheduledAlarms().size());
        assertEquals("skin_blue", Home.image(home.view(R.id.widget_background)));
    }

    @Test
    public void withoutTheMainAppNothingIsAskedAndOnlyTheCachedWeatherShows() {
        home.installMainApp();
        // Installing and then removing registers the provider but makes the package check fail.
        // requestWeather therefore returns before calling it, and nothing is cached.
        home.removeMainApp();
        home.place();
        assertEquals(View.VISIBLE, home.view(R.id.loading_error).getVisibility());
        assertEquals("", text(R.id.city));
        placeWithMainApp();
        home.removeMainApp();
        // This placement shows the weather cached by the request above, though nothing is asked
        // now.
        home.place();
        assertEquals("Lisbon", text(R.id.city));
    }

    @Test
    public void fahrenheitWhenTheUserChoseUnit1() throws Exception {
        Path file = Files.createTempFile("weather", ".txt");
        // String.replace turns every line that is exactly 0 into 1, so a unit line of 0 becomes 1
        // and the provider sends WeatherConfig(1), Fahrenheit.
        Files.writeString(file, Files.readString(Path.of("weather.txt")).replace("\n0\n", "\n1\n"));
        System.setProperty("weather", file.toString());
        placeWithMainApp();
        assertEquals("64°/51°", text(R.id.max_min));
    }

    @Test
    public void refreshShowsTheSpinnerAsksAndBringsTheButtonBack() throws Exception {
        placeWithMainApp();
        home.tap(R.id.iv_refresh);
        // The refresh tap starts CLICK_REFRESH, which the service hands to WidgetProvider, and a
        // REQUEST_WEATHER_DAT start is expected to follow.
        assertEquals(asList("CLICK_REFRESH", "REQUEST_WEATHER_DAT"), home.started);
        assertEquals(View.INVISIBLE, home.view(R.id.iv_refresh).getVisibility());
        assertEquals(View.VISIBLE, home.view(R.id.progress).getVisibility());
        Thread.sleep(5500);
        assertEquals(View.VISIBLE, home.view(R.id.iv_refresh).getVisibility());
        assertEquals(View.GONE, home.view(R.id.progress).getVisibility());
        home.rotate();
        assertEquals("Lisbon", text(R.id.city));
    }

    @Test
    public void skinMovesToTheNextBackground() {
        placeWithMainApp();
        home.tap(R.id.iv_skin);
        home.tap(R.id.iv_skin);
        // Two taps move the saved name two places down the skin list from the default skin_blue.
        assertEquals("skin_purple", home.app.getSharedPreferences("widget", Context.MODE_PRIVATE).getString("KEY_LASTEST_WIDGET_BACKGROUND", null));
        home.rotate();
        assertEquals("Lisbon", text(R.id.city));
        home.alarm();
        home.rotate();
        // Home.image gives Robolectric's description of the bitmap; the filter true in it matches
        // the flag that BitmapUtils.transformBitmap passes.
        assertEquals("skin_purple scaled to 8 x 8 with filter true", Home.image(home.view(R.id.widget_background)));
    }

    @Test
    public void widgetAndSettingOpenTheMainAppElseTheStorePage() {
        placeWithMainApp();
        home.rotate();
        home.tap(R.id.relativeLayout);
        assertEquals(Home.MAIN_APP, opened());
        home.tap(R.id.iv_setting);
        assertEquals(asList("CLICK_WIDGET", "CLICK_SETTING"), home.started);
        assertEquals(Home.MAIN_APP, opened());
        home.removeMainApp();
        // Only the app's removal and this package-removed broadcast come before the next taps,
        // which are then expected to open the store page.
        home.packageChanged(Intent.ACTION_PACKAGE_REMOVED);
        home.rotate();
        assertEquals("Lisbon", text(R.id.city));
        home.tap(R.id.iv_setting);
        assertEquals("market://details?id=com.brinedor.temperature.weather", opened());
        home.tap(R.id.relativeLayout);
        assertEquals("market://details?id=com.brinedor.temperature.weather", opened());
    }

    @Test
    public void installingTheMainAppLaunchesItAndShowsTheWeather() {
        home.place();
        home.installMainApp();
        // Placing before the install asked nothing; the package-added broadcast is expected to
        // launch the main app and bring in the weather.
        home.packageChanged(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(Home.MAIN_APP, opened());
        assertEquals("Lisbon", text(R.id.city));
        home.tap(R.id.iv_setting);
        assertEquals("CLICK_SETTING", home.started.get(home.started.size() - 1));
    }

    @Test
    public void alarmAsksOnlyWithANetworkAndAWidget() {
        placeWithMainApp();
        home.alarm();
        assertEquals(asList("PERIODIC_ALARM", "REQUEST_WEATHER_DAT"), home.started);
        home.started.clear();
        // With no active network, isRefreshEnabled is false, and the alarm is expected to reach
        // the service without a weather request.
        shadowOf(home.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.alarm();
        assertEquals(asList("PERIODIC_ALARM"), home.started);
    }

    @Test
    public void withoutAWidgetTheAlarmAsksNothing() {
        home.installMainApp();
        // No widget is placed, so SwitchChecker.isEnabled is false. Neither the broadcast nor
        // scheduleRefresh may start the service or leave an alarm.
        home.app.sendBroadcast(new Intent(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION));
        PeriodicRefreshReceiver.scheduleRefresh(home.app);
        home.runServices();
        assertEquals(asList(), home.started);
        assertNull(home.alarms.peekNextScheduledAlarm());
    }

    @Test
    public void screenOnRefreshesAtMostOnceIn10Minutes() {
        placeWithMainApp();
        // The first screen-on asks again even though placing just asked; the second is expected to
        // ask nothing.
        home.screenOn();
        home.screenOn();
        assertEquals(asList("REQUEST_WEATHER_DAT"), home.started);
    }

    @Test
    public void removingTheLastWidgetStopsTheServiceAndTheAlarm() {
        placeWithMainApp();
        // Android sends ACTION_APPWIDGET_DISABLED when the last widget goes. Here it goes straight
        // to the provider, which is expected to stop the service and clear the alarm.
        home.widgets.getAppWidgetProviderFor(home.id).onReceive(home.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals("com.brinedor.weather.widget.service.WeatherClientService", shadowOf(home.app).getNextStoppedService().getComponent().getClassName());
        assertNull(home.alarms.peekNextScheduledAlarm());
    }
}
