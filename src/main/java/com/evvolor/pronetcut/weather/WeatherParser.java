package com.evvolor.pronetcut.weather;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns the cached forecast JSON into HourWeather and DayWeather lists and picks the entries for
 * now. Element keys are the field names: dateTime ("yyyy-MM-dd HH:mm:ss", local time), iconCode
 * ("x:y:CODE"), tempC, tempF, summary, daytime, stale, forecastFlag for hours; dateTime, iconCode,
 * highTempC, lowTempC, highTempF, lowTempF and optionally weekIndex (0 Monday .. 6 Sunday, taken
 * from dateTime when absent) for days.
 */
public final class WeatherParser {

    private static final long ONE_HOUR = 60 * 60 * 1000L;

    private WeatherParser() {
    }

    /**
     * The hourly forecasts in time order. Entries without a parsable dateTime or without a third
     * ":" part in iconCode are left out, since the views need both. A null array gives an empty
     * list.
     */
    public static List<HourWeather> get24HourWhether(JSONArray array) {
        final List<HourWeather> hours = new ArrayList<HourWeather>();
        if (array == null) {
            return hours;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            HourWeather hour = new HourWeather();
            hour.dateTime = item.optString("dateTime", null);
            hour.iconCode = item.optString("iconCode", null);
            hour.tempC = item.optInt("tempC");
            hour.tempF = item.optInt("tempF");
            hour.summary = item.optString("summary", null);
            hour.daytime = item.optBoolean("daytime");
            hour.stale = item.optBoolean("stale");
            hour.forecastFlag = item.optBoolean("forecastFlag");
            if (hasWeatherCode(hour.iconCode) && hour.getMillionDateTime() != 0L) {
                hours.add(hour);
            }
        }
        Collections.sort(hours, new Comparator<HourWeather>() {
            @Override
            public int compare(HourWeather lhs, HourWeather rhs) {
                return compareTimes(lhs.getMillionDateTime(), rhs.getMillionDateTime());
            }
        });
        return hours;
    }

    /**
     * The daily forecasts in date order, with the same rules for dateTime and iconCode as the
     * hourly ones.
     */
    public static List<DayWeather> get10DayWhether(JSONArray array) {
        final List<DayWeather> days = new ArrayList<DayWeather>();
        if (array == null) {
            return days;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            DayWeather day = new DayWeather();
            day.dateTime = item.optString("dateTime", null);
            day.iconCode = item.optString("iconCode", null);
            day.highTempC = item.optInt("highTempC");
            day.lowTempC = item.optInt("lowTempC");
            day.highTempF = item.optInt("highTempF");
            day.lowTempF = item.optInt("lowTempF");
            long time = day.getMillionDateTime();
            if (!hasWeatherCode(day.iconCode) || time == 0L) {
                continue;
            }
            if (item.has("weekIndex")) {
                day.weekIndex = item.optInt("weekIndex");
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                // DAY_OF_WEEK runs from Sunday (1) to Saturday (7); this maps Monday to 0.
                day.weekIndex = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            }
            days.add(day);
        }
        Collections.sort(days, new Comparator<DayWeather>() {
            @Override
            public int compare(DayWeather lhs, DayWeather rhs) {
                return compareTimes(lhs.getMillionDateTime(), rhs.getMillionDateTime());
            }
        });
        return days;
    }

    /**
     * The hour now falls in: the last entry that starts no later than now, or the first entry
     * when now is less than an hour before it. Null when the list is empty or now lies more than
     * an hour past the last entry.
     */
    public static HourWeather getHourWeather(List<HourWeather> hourWeathers) {
        if (hourWeathers == null || hourWeathers.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        HourWeather current = null;
        for (HourWeather hour : hourWeathers) {
            if (hour.getMillionDateTime() <= now) {
                current = hour;
            } else {
                break;
            }
        }
        if (current == null) {
            HourWeather first = hourWeathers.get(0);
            return first.getMillionDateTime() - ONE_HOUR <= now ? first : null;
        }
        return now - current.getMillionDateTime() <= ONE_HOUR ? current : null;
    }

    /**
     * Today and the three days after it, or null when the list has no entry for today or fewer
     * than three days follow it.
     */
    public static List<DayWeather> getFourDayWeathers(List<DayWeather> dayWeathers) {
        int today = indexOfToday(dayWeathers);
        if (today < 0 || today + 4 > dayWeathers.size()) {
            return null;
        }
        return new ArrayList<DayWeather>(dayWeathers.subList(today, today + 4));
    }

    /**
     * Today's entry, or null when the list has none.
     */
    public static DayWeather getDayWeathers(List<DayWeather> dayWeathers) {
        int today = indexOfToday(dayWeathers);
        return today < 0 ? null : dayWeathers.get(today);
    }

    private static int indexOfToday(List<DayWeather> dayWeathers) {
        if (dayWeathers == null) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < dayWeathers.size(); i++) {
            day.setTimeInMillis(dayWeathers.get(i).getMillionDateTime());
            if (day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when iconCode has a non-empty third ":" part, the weather code the views read.
     */
    private static boolean hasWeatherCode(String iconCode) {
        if (iconCode == null) {
            return false;
        }
        String[] parts = iconCode.split(":");
        return parts.length >= 3 && parts[2].length() > 0;
    }

    private static int compareTimes(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }
}
