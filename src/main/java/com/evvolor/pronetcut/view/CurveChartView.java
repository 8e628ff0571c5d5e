package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evvolor.pronetcut.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A smooth line chart of daily traffic for the month so far: one point per day from the 1st,
 * scaled to the largest day, with the area under the line shaded, the last day marked with its
 * amount, and the day numbers of the first and last point along the bottom.
 */
public class CurveChartView extends View
{
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final Path fillPath = new Path();
    private final float density;

    private final List<Long> data = new ArrayList<Long>();

    public CurveChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(0xffffffff);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x33ffffff);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(density);
        axisPaint.setColor(0x66ffffff);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(11 * density);
    }

    /**
     * Bytes used on each day, the first entry being the 1st of the month. The list is copied.
     */
    public void setData(List<Long> values)
    {
        data.clear();
        if (values != null)
        {
            data.addAll(values);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        float left = getPaddingLeft() + 8 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + textHeight * 2f;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 1.8f;
        if (right <= left || bottom <= top)
        {
            return;
        }
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        int count = data.size();
        if (count == 0)
        {
            return;
        }

        long max = 0;
        for (Long value : data)
        {
            if (value != null && value > max)
            {
                max = value;
            }
        }
        float stepX = count > 1 ? (right - left) / (count - 1) : 0f;
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++)
        {
            Long value = data.get(i);
            float ratio = max > 0 && value != null ? (float) value / max : 0f;
            xs[i] = count > 1 ? left + stepX * i : (left + right) / 2f;
            ys[i] = bottom - (bottom - top) * ratio;
        }

        // Each segment is a cubic curve with control points halfway across it, which keeps the
        // line smooth and never overshoots the points vertically.
        linePath.reset();
        linePath.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++)
        {
            float midX = (xs[i - 1] + xs[i]) / 2f;
            linePath.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
        }
        fillPath.set(linePath);
        fillPath.lineTo(xs[count - 1], bottom);
        fillPath.lineTo(xs[0], bottom);
        fillPath.close();
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(linePath, linePaint);

        float lastX = xs[count - 1];
        float lastY = ys[count - 1];
        canvas.drawCircle(lastX, lastY, 3.5f * density, textPaint);
        Long last = data.get(count - 1);
        String amount = DateUtils.formatDataUseSize(last == null ? 0 : last);
        textPaint.setTextAlign(count > 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
        canvas.drawText(amount, lastX, lastY - textHeight * 0.6f, textPaint);

        float labelY = bottom + textHeight * 1.4f;
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("1", xs[0], labelY, textPaint);
        if (count > 1)
        {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.valueOf(count), lastX, labelY, textPaint);
        }
    }
}
