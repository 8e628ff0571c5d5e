/*
 * Weather card showing the city, current temperature and icon, and four day views. fillView checks
 * the hourly and daily lists against the current time, lets WeatherParser pick the current hour
 * and four days, and hides the card when anything is missing. The unit comes from TempPrefs or,
 * when nothing is saved, from the device locale. The more button opens a popup whose item opens a
 * TemperatureDialog. A confirmed choice is saved and applied through updateUnit, which redraws the
 * label, today's value and each day view from the stored data.
 */
package com.evvolor.pronetcut.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.dialog.TemperatureDialog;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.view.FontIconView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeatherView extends RelativeLayout {

    /**
     * Shared with HourWeather.getMillionDateTime to parse forecast times; parsing uses the device
     * default locale and time zone.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    //CityName
    TextView localCity;
    ImageView todayImage;
    //today's temperature
    TextView todayDegree;
    TextView unitLabel;
    FontIconView moreButton;
    /**
     * Built on the first click of moreButton and reused afterwards; the constructors set it to
     * null before initViews.
     */
    PopupWindow settingPopup;
    WeatherDayView dayView1;
    WeatherDayView dayView2;
    WeatherDayView dayView3;
    WeatherDayView dayView4;
    /**
     * Current entries chosen in fillView. updateUnit reads hourWeather to redraw today's value
     * after a unit change.
     */
    HourWeather hourWeather;
    List<DayWeather> dayWeathers;

    /**
     * Popup offsets relative to moreButton, set when the popup is first built.
     */
    int offsetX;
    int offsetY;
    /**
     * Created on first use and kept, so its listener keeps writing into this view.
     */
    TemperatureDialog tempDialog;
    /**
     * True means Celsius. initViews replaces it with the saved setting or the locale default, and
     * the dialog changes it.
     */
    Boolean useCelsius = true;

    public WeatherView(Context context) {
        super(context);
        settingPopup = null;
        initViews(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settingPopup = null;
        initViews(context);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settingPopup = null;
        initViews(context);
    }

    private void initViews(Context context) {

        // The layout is inflated into this view, so the lookups below search the card's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.weather_view, this);

        localCity = findViewById(R.id.local_city);
        todayImage = findViewById(R.id.today_weather_image);
        todayDegree = findViewById(R.id.today_degree);
        moreButton = findViewById(R.id.more);
        unitLabel = findViewById(R.id.CorF);
        dayView1 = findViewById(R.id.weather_day_1);
        dayView2 = findViewById(R.id.weather_day_2);
        dayView3 = findViewById(R.id.weather_day_3);
        dayView4 = findViewById(R.id.weather_day_4);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup, its item listener and the offsets are built once; later clicks reuse
                // them.
                if (settingPopup == null) {
                    Context mContext = WeatherView.this.getContext();
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view = inflater.inflate(R.layout.layout_weather_setting, null);
                    TextView tempToggleButton = (TextView) view.findViewById(R.id.tv_item_temp);
                    tempToggleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            // Closing the popup on the item tap leaves only the dialog showing.
                            settingPopup.dismiss();
                            if(tempDialog == null){
                                tempDialog = new TemperatureDialog(getContext(), new TemperatureDialog.TemperatureListener() {
                                    @Override
                                    public void onTempConfirm(boolean isCelsius) {
										// The choice is kept in useCelsius and written through
										// TempPrefs, so a later WeatherView reads it back in
										// initViews. It is then applied to every value on screen.
										useCelsius = isCelsius;
                                        TempPrefs.setTempSetting(getContext(), useCelsius);
                                        updateUnit(isCelsius);
									}
                                });
                            }
                            // A tap while the dialog is open does nothing. Otherwise the dialog is
                            // primed with the current unit before it shows.
                            if (!tempDialog.isShowing()) {
                                tempDialog.setData(useCelsius);
                                tempDialog.show();
                            }
                        }
                    });
                    // The popup is 200 by 50 dp, and the true argument makes it focusable.
                    settingPopup = new PopupWindow(view, DisplayUtils.dp2Px(200), DisplayUtils.dp2Px(50), true);
                    settingPopup.setTouchable(true);
                    settingPopup.setTouchInterceptor(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning false lets every touch continue to the popup's normal
                            // handling.
                            return false;
                        }
                    });
                    settingPopup.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
                    // Touches outside the popup dismiss it.
                    settingPopup.setOutsideTouchable(true);
                    offsetX = 0;
                    // A negative y pulls the popup up 48 dp from its drop-down spot just under
                    // moreButton, so it overlaps the button area.
                    offsetY = -DisplayUtils.dp2Px(48);
                }
                // showAsDropDown is skipped while the popup is already open.
                if (!settingPopup.isShowing()) {
                    settingPopup.showAsDropDown(moreButton, offsetX, offsetY);
                }
            }
        });
        // Null means no unit has been saved yet. For the default, the country from
        // LayoutUtils.getCountry2Ways and the locale language are compared in lower case. Only
        // language en with country us picks Fahrenheit; en with gb, or es with us, keeps Celsius.
        Boolean tempSetting = TempPrefs.getTempSetting(getContext());
        if(tempSetting == null) {
            LayoutUtils.init(context);
            Locale locale = LayoutUtils.get().getCurrentLocale();
            //如果默认是美国就false
            useCelsius = !("us".equals(LayoutUtils.getCountry2Ways(context, locale).toLowerCase())
                    && "en".equals(locale.getLanguage().toLowerCase()));
        }else{
            useCelsius = tempSetting;
        }
        //是否使用摄氏
        updateUnit(useCelsius);
    }

    /**
     * Sets the C or F label and asks each day view to redraw its stored temperatures. It rewrites
     * today's value only when fillView has stored an hour entry. When initViews calls it before
     * any data exists, only the label changes.
     */
    private void updateUnit(Boolean isCelsius) {
        String unitText = isCelsius ? "C" : "F";
        unitLabel.setText(unitText);

        dayView1.setCorF(isCelsius);
        dayView2.setCorF(isCelsius);
        dayView3.setCorF(isCelsius);
        dayView4.setCorF(isCelsius);
        if (hourWeather != null) {
            if (isCelsius) {
                todayDegree.setText(String.valueOf(hourWeather.tempC));
            } else {
                todayDegree.setText(String.valueOf(hourWeather.tempF));
            }
        }
    }

    /**
     * to check hourWeather is valid
     *
     * @param hourWeatherList hourly forecasts
     * @return true mean this hourWeatherList is valid
     */
    public static boolean isHourWeatherValid(List<HourWeather> hourWeatherList) {
        if (hourWeatherList == null) {
            return false;
        }
        int size = hourWeatherList.size();
        if (size == 0) {
            return false;
        }
        final long ONE_HOUR_Million = 60 * 60 * 1000; // to calculate date time, now use million case;
        long nowDateTime = System.currentTimeMillis();


        long firstDateTime = hourWeatherList.get(0).getMillionDateTime();

        // Valid when now lies between one hour before the first entry and one hour after the last.
        // Example: entries at 10:00 and 15:00 accept any time from 09:00 to 16:00. A single entry
        // gets the same window around itself, which matches the general formula when first and
        // last are the same.
        if (size > 1) {
            long endDateTime = hourWeatherList.get(size - 1).getMillionDateTime();
            return nowDateTime >= firstDateTime - ONE_HOUR_Million
                    && nowDateTime <= endDateTime + ONE_HOUR_Million;
        } else {
            return (nowDateTime >= firstDateTime - ONE_HOUR_Million
                    && nowDateTime <= firstDateTime + ONE_HOUR_Million);
        }
    }

    public static boolean isDayWeatherValid(List<DayWeather> dayWeatherList) {
        if (dayWeatherList == null) {
            return false;
        }
        int size = dayWeatherList.size();
        // size is never negative, so this rejects any list with fewer than four entries.
        if (size >= 0 && size < 4) {
            return false;
        }
        //to calculate date time, now use million case;
        long nowDateTime = System.currentTimeMillis();

        long firstDateTime = dayWeatherList.get(0).getMillionDateTime();

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(firstDateTime);
        //set time 00:00:00;
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        long startTime = startCal.getTimeInMillis();

        // The window starts at midnight of the first entry's day and ends at 23:59:59 of the day
        // of the entry fourth from the end. Today must therefore leave that day and three more in
        // the list. Example: with seven entries, index 3 is used, and now must fall between the
        // start of day 0 and the end of day 3.
        long endDateTime = dayWeatherList.get(size - 4).getMillionDateTime();
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endDateTime);
        //set time 23:59:59;
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        endCal.set(Calendar.SECOND, 59);
        long endTime = endCal.getTimeInMillis();
        return (nowDateTime >= startTime && nowDateTime <= endTime);
    }

    /**
     * Hides the card and returns when either list fails its time check or the address is null.
     */
    public void fillView(List<HourWeather> hourWeathers, List<DayWeather> dayWeathers, Address address) {
        if (!isDayWeatherValid(dayWeathers)
                || !isHourWeatherValid(hourWeathers)
                || address == null) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);
        localCity.setText(address.city);
        // Stored in fields so updateUnit can redraw them when the unit changes later.
        this.hourWeather = WeatherParser.getHourWeather(hourWeathers);
        this.dayWeathers = WeatherParser.getFourDayWeathers(dayWeathers);

        // Either selection may come back null, which also hides the card.
        if (this.hourWeather == null || this.dayWeathers == null) {
            this.setVisibility(View.GONE);
            return;
        }

        HourWeather hourWeather = this.hourWeather;

        if (useCelsius) {
            this.todayDegree.setText(String.valueOf(hourWeather.tempC));
        } else {
            this.todayDegree.setText(String.valueOf(hourWeather.tempF));
        }

        String iconCode = hourWeather.iconCode;
        // iconCode must split into at least three colon-separated parts; the third is the code
        // matched in showWhetherImage.
        String[] weatherObjectPart = iconCode.split(":");
        showWhetherImage(weatherObjectPart[2], this.todayImage);

        List<DayWeather> fourDayWeathers = this.dayWeathers;
        // The list must hold at least four entries; a null entry hides only its own day view.
        dayView1.fillView(fourDayWeathers.get(0), useCelsius);
        dayView2.fillView(fourDayWeathers.get(1), useCelsius);
        dayView3.fillView(fourDayWeathers.get(2), useCelsius);
        dayView4.fillView(fourDayWeathers.get(3), useCelsius);
    }

    /**
     * Shows the icon for a weather code; unknown codes fall back to weather_cl.
     */
    public static void showWhetherImage(String weatherCode, ImageView imageView) {
        // Matching is case-sensitive through String.equals, and a null code throws
        // NullPointerException from the String switch.
        switch (weatherCode) {
            case "A":
                imageView.setImageResource(R.drawable.weather_a);
                break;
            case "BD":
                imageView.setImageResource(R.drawable.weather_bd);
                break;
            case "BN":
                imageView.setImageResource(R.drawable.weather_bn);
                break;
            case "BR":
                imageView.setImageResource(R.drawable.weather_br);
                break;
            case "BS":
                imageView.setImageResource(R.drawable.weather_bs);
                break;
            case "BY":
                imageView.setImageResource(R.drawable.weather_by);
                break;
            case "F":
                imageView.setImageResource(R.drawable.weather_f);
                break;
            case "FR":
                imageView.setImageResource(R.drawable.weather_fr);
                break;
            case "H":
                imageView.setImageResource(R.drawable.weather_h);
                break;
            case "IC":
                imageView.setImageResource(R.drawable.weather_ic);
                break;
            case "IF":
                imageView.setImageResource(R.drawable.weather_if);
                break;
            case "IP":
                imageView.setImageResource(R.drawable.weather_ip);
                break;
            case "K":
                imageView.setImageResource(R.drawable.weather_k);
                break;
            case "L":
                imageView.setImageResource(R.drawable.weather_l);
                break;
            case "R":
                imageView.setImageResource(R.drawable.weather_r);
                break;
            case "RW":
                imageView.setImageResource(R.drawable.weather_rw);
                break;
            case "RS":
                imageView.setImageResource(R.drawable.weather_rs);
                break;
            case "SI":
                imageView.setImageResource(R.drawable.weather_si);
                break;
            case "WM":
                imageView.setImageResource(R.drawable.weather_wm);
                break;
            case "S":
                imageView.setImageResource(R.drawable.weather_s);
                break;
            case "SW":
                imageView.setImageResource(R.drawable.weather_sw);
                break;
            case "T":
                imageView.setImageResource(R.drawable.weather_thunder);
                break;
            case "UP":
                imageView.setImageResource(R.drawable.weather_up);
                break;
            case "VA":
                imageView.setImageResource(R.drawable.weather_va);
                break;
            case "WP":
                imageView.setImageResource(R.drawable.weather_wp);
                break;
            case "ZF":
                imageView.setImageResource(R.drawable.weather_zf);
                break;
            case "ZL":
                imageView.setImageResource(R.drawable.weather_zl);
                break;
            case "ZR":
                imageView.setImageResource(R.drawable.weather_zr);
                break;
            case "ZY":
                imageView.setImageResource(R.drawable.weather_zy);
                break;
            case "CL":
                imageView.setImageResource(R.drawable.weather_cl);
                break;
            case "FW":
                imageView.setImageResource(R.drawable.weather_fw);
                break;
            case "SC":
                imageView.setImageResource(R.drawable.weather_sc);
                break;
            case "BK":
                imageView.setImageResource(R.drawable.weather_bk);
                break;
            case "OV":
                imageView.setImageResource(R.drawable.weather_ov);
                break;
            default:
                imageView.setImageResource(R.drawable.weather_cl);
                break;
        }
    }


}
