/*
 * Shows a compact current-weather card for an address, built from the weather JSON cached for its
 * city. init inflates the layout, finds the child views and chooses Celsius or Fahrenheit.
 * fillView parses the cached 24-hour and 10-day forecasts, fills the image, temperatures, unit and
 * city, and hides the view when the data is missing, unparseable or invalid. hasValidCache runs
 * the same checks without touching views, and getBgColor reports the color picked for the current
 * weather.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.weather.Address;
import com.evvolor.pronetcut.weather.DayWeather;
import com.evvolor.pronetcut.weather.HourWeather;
import com.evvolor.pronetcut.weather.TempPrefs;
import com.evvolor.pronetcut.weather.WeatherParser;
import com.evvolor.pronetcut.weather.WeatherView;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherToastView extends RelativeLayout {
    View rootView;
    ImageView weatherImage;
    TextView degreeText;
    TextView degreeDuringText;
    TextView locationText;
    TextView unitText;
    /**
     * Boxed because TempPrefs can return null when no setting is saved; init replaces a null with
     * a locale-based choice, so fillView can unbox it.
     */
    Boolean celsius = Boolean.valueOf(true);

    /**
     * The default card color, replaced in fillView by a weather-dependent color and reported by
     * getBgColor while the card is visible.
     */
    int bgColor = 0xFF2B86EF;

    public WeatherToastView(Context context) {
        super(context);
        init(context);
    }

    public WeatherToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public WeatherToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // Inflating with this as the root attaches the layout's views here, which is why the
        // lookups below search this view.
        LayoutInflater.from(context).inflate(R.layout.weather_toast_view, this);
        rootView = this.findViewById(R.id.rl_root);
        weatherImage = (ImageView) this.findViewById(R.id.weatheritem_image);
        degreeText = (TextView) this.findViewById(R.id.weatheritem_degree);
        degreeDuringText = (TextView) this.findViewById(R.id.weatheritem_degree_during);
        locationText = (TextView) this.findViewById(R.id.weatheritem_location);
        unitText = (TextView) this.findViewById(R.id.weatheritem_CorF);

        celsius = TempPrefs.getTempSetting(getContext());
        if (celsius == null) {
            LayoutUtils.init(context);
            Locale currentLocale = LayoutUtils.get().getCurrentLocale();
            // Fahrenheit is chosen only when the country is us and the language is en: en_US gives
            // false, while en_GB or es_US give true.
            celsius = !"us".equals(LayoutUtils.getCountry2Ways(context, currentLocale).toLowerCase()) || !"en".equals(currentLocale.getLanguage().toLowerCase());
        }


    }

    public int getBgColor() {
        // A hidden card reports a fixed fallback color instead of the last chosen bgColor.
        if (getVisibility() == View.VISIBLE) {
            return bgColor;
        } else {
            return 0xFF2F6485;
        }
    }

    public static boolean hasValidCache(Context context, Address address) {
        if (address != null) {
            // Returns true only when the city's cached JSON parses, both forecast arrays pass
            // WeatherView validation, and current hour and day entries can be picked; a null
            // address, an empty cache or a JSON error gives false.
            String result = TempPrefs.getCacheData(context, address.city);

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    List<HourWeather> mHour = WeatherParser.get24HourWhether(json.getJSONArray("forecast24Hours"));
                    List<DayWeather> mDay = WeatherParser.get10DayWhether(json.getJSONArray("forecast10Days"));
                    if (WeatherView.isHourWeatherValid(mHour) && WeatherView.isDayWeatherValid(mDay)) {
                        HourWeather hour = WeatherParser.getHourWeather(mHour);
                        DayWeather day = WeatherParser.getDayWeathers(mDay);
                        if (hour != null) {
                            if (day != null) {
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        return false;
    }

    /**
     * Each handled failure ends with the view set GONE: a null address, an empty cache, a
     * JSONException, invalid forecasts, or a missing current hour or day entry.
     */
    public void fillView(Address address) {
        if (address != null) {
            String result = TempPrefs.getCacheData(getContext(), address.city);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    List<HourWeather> mHour = WeatherParser.get24HourWhether(json.getJSONArray("forecast24Hours"));
                    List<DayWeather> mDay = WeatherParser.get10DayWhether(json.getJSONArray("forecast10Days"));
                    if (WeatherView.isHourWeatherValid(mHour) && WeatherView.isDayWeatherValid(mDay)) {
                        HourWeather hour = WeatherParser.getHourWeather(mHour);
                        if (hour == null) {
                            setVisibility(View.GONE);
                            return;
                        }
                        // The icon code is read as colon-separated fields, and the third field
                        // selects the image and color, so the code needs at least three fields.
                        String weatherCode = hour.iconCode.split(":")[2];
                        WeatherView.showWhetherImage(weatherCode, weatherImage);
                        // Codes CL, FW and SC keep the default 0xFF2B86EF; any other code uses
                        // 0xFF6586AC.
                        if ("CL".equals(weatherCode) || "FW".equals(weatherCode) || "SC".equals(weatherCode)) {
                            bgColor = 0xFF2B86EF;
                        } else {
                            bgColor = 0xFF6586AC;
                        }
                        // The background is applied before the day check, so a card hidden for a
                        // missing day entry still carries the new color.
                        rootView.setBackgroundColor(bgColor);
                        DayWeather day = WeatherParser.getDayWeathers(mDay);
                        if (day == null) {
                            setVisibility(View.GONE);
                            return;
                        }
                        setVisibility(View.VISIBLE);
                        Locale locale = LayoutUtils.getLocale(getContext());
                        // In Celsius mode, tempC 21 with a day range of 15 to 24 shows 21, 15°C ~
                        // 24°C and unit C; numbers are formatted with the locale returned by
                        // LayoutUtils.
                        if (celsius) {
                            degreeText.setText(String.format(locale, "%d", hour.tempC));
                            degreeDuringText.setText(String.format(locale, "%d°C ~ %d°C", day.lowTempC, day.highTempC));
                            unitText.setText("C");
                        } else {
                            degreeText.setText(String.format(locale, "%d", hour.tempF));
                            degreeDuringText.setText(String.format(locale, "%d°F ~ %d°F", day.lowTempF, day.highTempF));
                            unitText.setText("F");
                        }
                        locationText.setText(address.city);
                        return;
                    } else {
                        setVisibility(View.GONE);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached for an empty cache or after a JSON parse error, because the validated
            // branches return before this line.
            setVisibility(View.GONE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
