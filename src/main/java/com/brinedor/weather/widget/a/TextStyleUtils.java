/*
 * Gives the typeface for the widget's text, always the system sans serif.
 */
package com.brinedor.weather.widget.a;

import android.graphics.Typeface;

public class TextStyleUtils {

    public static Typeface getTypeface() {
        return Typeface.SANS_SERIF;
    }
}
