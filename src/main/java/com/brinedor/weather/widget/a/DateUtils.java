package com.brinedor.weather.widget.a;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * @param dt Unix seconds
     * @return the short weekday name, such as Mon
     */
    public static String getWeekDay(long dt) {
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date(dt * 1000));
    }
}
