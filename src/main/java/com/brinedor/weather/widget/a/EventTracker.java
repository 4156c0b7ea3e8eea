/*
 * Writes each event to the Android log at info level under one tag.
 */
package com.brinedor.weather.widget.a;

import android.util.Log;

public class EventTracker {

    public static void logEvent(String event) {
        Log.i("EventTracker", event);
    }
}
