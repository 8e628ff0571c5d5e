package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A bar chart of a week's daily traffic: one bar per day, oldest on the left, scaled to the
 * largest day, with the amount above each bar and the weekday below it.
 */
public class HistogramView extends View
{
    private static final int BAR_COLOR = 0xff7cb342;
    private static final int TEXT_COLOR = 0xff8a8a8a;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;

    private final List<Long> values = new ArrayList<Long>();
    private final List<String> dayLabels = new ArrayList<String>();

    public HistogramView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(BAR_COLOR);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
        axisPaint.setStrokeWidth(density);
        axisPaint.setColor(0x33000000);
    }

    /**
     * @param data bytes used per day, in the same order as daysAgo
     * @param daysAgo for each entry, how many days before today it was (0 is today)
     */
    public void setTrafficData(List<Long> data, List<Integer> daysAgo)
    {
        values.clear();
        dayLabels.clear();
        if (data != null)
        {
            // Entries are put in date order, oldest first, whatever order they came in.
            int count = data.size();
            Integer[] order = new Integer[count];
            for (int i = 0; i < count; i++)
            {
                order[i] = i;
            }
            final List<Integer> ages = daysAgo;
            Arrays.sort(order, new Comparator<Integer>()
            {
                @Override
                public int compare(Integer a, Integer b)
                {
                    return ageOf(ages, b) - ageOf(ages, a);
                }
            });
            for (Integer index : order)
            {
                Long value = data.get(index);
                values.add(value == null ? 0L : value);
                int age = ageOf(daysAgo, index);
                dayLabels.add(age < 0 ? "" : DateUtils2.getCalculateTime(age, "E", null));
            }
        }
        invalidate();
    }

    /** The days-ago of an entry, or -1 when it is not given. */
    private static int ageOf(List<Integer> daysAgo, int index)
    {
        if (daysAgo == null || index >= daysAgo.size() || daysAgo.get(index) == null)
        {
            return -1;
        }
        return daysAgo.get(index);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textHeight * 1.5f;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 1.6f;
        if (right <= left || bottom <= top)
        {
            return;
        }
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        int count = values.size();
        if (count == 0)
        {
            return;
        }
        long max = 0;
        for (long value : values)
        {
            max = Math.max(max, value);
        }
        float slot = (right - left) / count;
        float barWidth = Math.min(slot * 0.5f, 24 * density);
        for (int i = 0; i < count; i++)
        {
            long value = values.get(i);
            float cx = left + slot * (i + 0.5f);
            float barTop = max > 0 ? bottom - (bottom - top) * value / max : bottom;
            // A day with any traffic gets at least a sliver of bar.
            if (value > 0)
            {
                barTop = Math.min(barTop, bottom - 2 * density);
            }
            barRect.set(cx - barWidth / 2f, barTop, cx + barWidth / 2f, bottom);
            canvas.drawRect(barRect, barPaint);
            canvas.drawText(DateUtils.formatDataUseSize(value), cx, barTop - textHeight * 0.4f, textPaint);
            canvas.drawText(dayLabels.get(i), cx, bottom + textHeight * 1.3f, textPaint);
        }
    }
}
