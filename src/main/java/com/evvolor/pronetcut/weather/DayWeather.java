package com.evvolor.pronetcut.weather;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

/**
 * One day of the 10-day forecast: weekday, icon and the day's high and low in both units.
 */
public final class DayWeather implements Serializable {
    /**
     * Day of the week, 0 for Monday to 6 for Sunday.
     */
    public int weekIndex;
    /**
     * "x:y:CODE"; the third part picks the icon.
     */
    public String iconCode;
    public int highTempC;
    public int lowTempC;
    public int highTempF;
    public int lowTempF;
    /**
     * The day in WeatherView.dateFormat, local time.
     */
    public String dateTime;

    /**
     * Returns epoch millis of dateTime in WeatherView.dateFormat, or 0 when it is empty or does
     * not parse.
     */
    public final long getMillionDateTime() {
        long millionDateTime = 0l;

        if (!TextUtils.isEmpty(dateTime)) {
            try {
                // The shared SimpleDateFormat is not thread-safe, so it should be parsed from one
                // thread only.
                Date date = WeatherView.dateFormat.parse(dateTime);
                millionDateTime = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return millionDateTime;
    }
}
