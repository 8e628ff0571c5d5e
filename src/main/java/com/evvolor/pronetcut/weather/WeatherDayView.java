/*
 * Shows one forecast day: weekday name, icon, and high and low temperatures. fillView stores the
 * DayWeather and draws it, or hides the view when it is null. setCorF redraws only the
 * temperatures, so WeatherView can switch units later without refilling.
 */
package com.evvolor.pronetcut.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;

public class WeatherDayView extends FrameLayout {
    TextView weekName;
    TextView highDegree;
    TextView lowDegree;
    ImageView weatherImage;
    DayWeather dayForecast;

    public WeatherDayView(Context context) {
        super(context);
        initViews(context);
    }

    public WeatherDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WeatherDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_weather_day, this);
        weekName = findViewById(R.id.next_one_weekname);
        highDegree = findViewById(R.id.next_one_degree_high);
        lowDegree = findViewById(R.id.next_one_degree_low);
        weatherImage = findViewById(R.id.next_one_Image);
    }

    public void fillView(DayWeather dayForecast, boolean isCelsius) {
        this.dayForecast = dayForecast;
        if (this.dayForecast != null) {
            int dayOfWeek = this.dayForecast.weekIndex;

            this.setVisibility(View.VISIBLE);
            // iconCode is split on colons, and the third part picks the icon through
            // WeatherView.showWhetherImage, so it must have at least three parts.
            String[] icon = this.dayForecast.iconCode.split(":");
            WeatherView.showWhetherImage(icon[2], this.weatherImage);
            this.weekName.setText(getDayWeekName(dayOfWeek));
            setCorF(isCelsius);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    public void setCorF(boolean isCelsius) {
        // Does nothing until fillView has stored a forecast.
        if(dayForecast != null){
            if (isCelsius) {
                // Whole numbers followed by a degree sign; WeatherView shows the unit letter.
                this.highDegree.setText(String.valueOf(this.dayForecast.highTempC) + "°");
                this.lowDegree.setText(String.valueOf(this.dayForecast.lowTempC) + "°");
            } else {
                this.highDegree.setText(String.valueOf(this.dayForecast.highTempF) + "°");
                this.lowDegree.setText(String.valueOf(this.dayForecast.lowTempF) + "°");
            }
        }
    }

    private String getDayWeekName(int dayOfWeek) {
        // weekIndex is taken modulo 7, with 0 as Monday through 6 as Sunday, so 9 gives 2 and the
        // Wednesday string. A negative index gives a negative remainder and an empty name.
        switch (dayOfWeek % 7){
            case 0 :
                return getContext().getString(R.string.txt_mon);
            case 1 :
                return getContext().getString(R.string.txt_tue);
            case 2 :
                return getContext().getString(R.string.txt_wed);
            case 3 :
                return getContext().getString(R.string.txt_thu);
            case 4 :
                return getContext().getString(R.string.txt_fri);
            case 5 :
                return getContext().getString(R.string.txt_sat);
            case 6 :
                return getContext().getString(R.string.txt_sun);
            default:break;
        }
        return "";
    }
}
