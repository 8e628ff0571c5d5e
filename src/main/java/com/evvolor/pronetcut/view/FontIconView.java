package com.evvolor.pronetcut.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView whose text is drawn with the "icomoon" icon font, so a glyph string such as
 * R.string.icon_arrow shows as an icon that takes the text colour and size.
 * <p>
 * A font named "name" is read from the asset "fonts/name.ttf"; if that asset cannot be loaded the
 * default typeface is used instead.
 */
public class FontIconView extends TextView
{
    private static final String DEFAULT_FONT = "icomoon";

    /**
     * Loaded typefaces by font name, so each font asset is read once per process.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

    public FontIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        setTypeface(getTypeface(context, DEFAULT_FONT));
    }

    private static Typeface getTypeface(Context context, String font)
    {
        synchronized (TYPEFACES)
        {
            Typeface typeface = TYPEFACES.get(font);
            if (typeface == null)
            {
                try
                {
                    Context appContext = context.getApplicationContext();
                    AssetManager assets = (appContext != null ? appContext : context).getAssets();
                    typeface = Typeface.createFromAsset(assets, "fonts/" + font + ".ttf");
                }
                catch (RuntimeException e)
                {
                    // createFromAsset throws when the asset is missing or is not a font.
                    typeface = Typeface.DEFAULT;
                }
                TYPEFACES.put(font, typeface);
            }
            return typeface;
        }
    }

    /**
     * Draws one glyph of the given icon font centred on a transparent px by px bitmap, with a text
     * size of px, for places that take a Bitmap or Drawable instead of a view (notifications,
     * ImageViews, compound drawables).
     *
     * @param font  the font name, for example "icomoon" or "squatters"
     * @param glyph the text to draw, usually one character of the icon font
     * @param px    the bitmap's width and height in pixels; values below 1 give a 1 px bitmap
     * @param color the glyph colour as ARGB
     */
    public static Bitmap toBitmap(Context context, String font, String glyph, int px, int color)
    {
        int size = Math.max(px, 1);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (glyph == null || glyph.length() == 0)
        {
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(getTypeface(context, font));
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The baseline is placed so the middle of ascent..descent sits on the bitmap's centre.
        float baseline = size / 2f - (metrics.ascent + metrics.descent) / 2f;
        new Canvas(bitmap).drawText(glyph, size / 2f, baseline, paint);
        return bitmap;
    }
}
