package com.evvolor.pronetcut.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * The lock screen clock: the time in large type over the weekday and date. It shows the time of
 * its creation and of each updateTime call; it does not tick by itself.
 */
public class ScreenDateView extends LinearLayout
{
    private final TextView timeText;
    private final TextView dateText;

    public ScreenDateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        timeText = new TextView(context);
        timeText.setTextColor(0xffffffff);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        timeText.setGravity(Gravity.CENTER);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        dateText = new TextView(context);
        dateText.setTextColor(0xccffffff);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dateText.setGravity(Gravity.CENTER);
        addView(dateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        updateTime();
    }

    /**
     * Shows the current time in the user's 12 or 24 hour setting, and the date with its weekday
     * and without the year ("Monday, March 2").
     */
    public void updateTime()
    {
        long now = System.currentTimeMillis();
        timeText.setText(DateFormat.getTimeFormat(getContext()).format(new Date(now)));
        dateText.setText(DateUtils.formatDateTime(getContext(), now,
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_NO_YEAR));
    }
}
