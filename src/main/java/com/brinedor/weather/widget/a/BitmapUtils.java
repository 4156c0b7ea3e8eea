/*
 * Builds bitmaps for the widget: a drawable found by name, a scaled-down copy, or one line of text
 * drawn into a bitmap that just fits it.
 */
package com.brinedor.weather.widget.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.brinedor.weather.widget.App;

public class BitmapUtils {

    public static Bitmap loadBitmap(String key) {
        Resources res = App.getInstance().getResources();
        return BitmapFactory.decodeResource(res, res.getIdentifier(key, "drawable", App.getInstance().getPackageName()));
    }

    /**
     * Scales the bitmap down by the given factor
     */
    public static Bitmap transformBitmap(Bitmap bitmap, int factor) {
        // Integer division can reach 0 on small images, so each side stays at least 1. For
        // example, 100 x 40 with factor 8 gives 12 x 5, and 5 x 5 gives 1 x 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor), Math.max(1, bitmap.getHeight() / factor), true);
    }

    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Width is the text width rounded up and height runs from the font's top to its bottom,
        // each at least 1 for empty text. Since top is negative, drawing at -top keeps ascenders
        // inside the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))), Math.max(1, metrics.bottom - metrics.top), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
