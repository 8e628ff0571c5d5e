/*
 * One hourly forecast entry; getMillionDateTime turns its dateTime text into epoch milliseconds.
 */
package com.evvolor.pronetcut.weather;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public final class HourWeather implements Serializable {
    public boolean stale;
    public boolean forecastFlag;
    public String iconCode;
    public boolean daytime;
    public String summary;
    public int tempC;
    public int tempF;
    public String dateTime;

    /**
     * Parses with WeatherView.dateFormat, so the text must match yyyy-MM-dd HH:mm:ss in the device
     * time zone. Empty or unparsable text returns 0.
     */
    public final long getMillionDateTime() {
        long millionDateTime = 0l;

        if (!TextUtils.isEmpty(dateTime)) {
            try {
                Date date = WeatherView.dateFormat.parse(dateTime);
                millionDateTime = date.getTime();
            } catch (ParseException e) {
                // 错误天气数据
                e.printStackTrace();
            }
        }
        return millionDateTime;
    }
}
