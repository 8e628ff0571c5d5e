package com.evvolor.pronetcut.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's display language. The user picks a language code on the language screen ("auto"
 * follows the system); the choice is saved in the SharedPreferences file "language_setting" under
 * "language" and applied to the application's resources and the default locale.
 */
public final class LayoutUtils {

    /** The saved value that follows the system language. */
    static final String LANGUAGE_AUTO = "auto";

    private static final String PREFS_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "language";

    private static LayoutUtils instance;

    private final Context context;

    private LayoutUtils(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call, holding the application context; later calls
     * keep the existing instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null && context != null) {
            Context appContext = context.getApplicationContext();
            instance = new LayoutUtils(appContext != null ? appContext : context);
        }
    }

    /** The shared instance, or null before init. */
    public static synchronized LayoutUtils get() {
        return instance;
    }

    /** The saved language code, "auto" when none has been saved. */
    public String getLanguage() {
        return prefs().getString(KEY_LANGUAGE, LANGUAGE_AUTO);
    }

    public void saveLanguage(String language) {
        prefs().edit().putString(KEY_LANGUAGE, TextUtils.isEmpty(language) ? LANGUAGE_AUTO : language).apply();
    }

    /** The locale of the saved language; for "auto", the system's current locale. */
    public Locale getCurrentLocale() {
        return toLocale(getLanguage(), Resources.getSystem().getConfiguration().locale);
    }

    /**
     * Applies the saved language to the application's resources and makes it the default locale,
     * so strings, number formats and the layout direction follow it.
     */
    @SuppressWarnings("deprecation")
    public void refreshLanguage() {
        Locale locale = getCurrentLocale();
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The locale the app shows in: the saved language, or the system locale for "auto". */
    public static Locale getLocale(Context context) {
        init(context);
        return get().getCurrentLocale();
    }

    /** Whether the app's language is written right to left, so layouts are mirrored. */
    public static boolean isLayoutReverse(Context context) {
        return isRtlLanguage(getLocale(context).getLanguage());
    }

    /**
     * The user's country, found two ways: the SIM card's country first, then the locale's country.
     * Upper-case ISO 3166 code, or "" when neither is known.
     */
    public static String getCountry2Ways(Context context, Locale locale) {
        String country = null;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                country = telephony.getSimCountryIso();
            }
        } catch (Exception e) {
            country = null;
        }
        if (TextUtils.isEmpty(country) && locale != null) {
            country = locale.getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /**
     * The locale for a saved code: "auto" or empty gives systemLocale; "pt", "pt_BR" and "pt-BR"
     * give the language with the optional region.
     */
    static Locale toLocale(String language, Locale systemLocale) {
        if (language == null || language.length() == 0 || LANGUAGE_AUTO.equalsIgnoreCase(language)) {
            return systemLocale;
        }
        String[] parts = language.split("[_-]");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }

    /** Whether a language code is one of the right-to-left scripts (Arabic, Persian, Hebrew, Urdu...). */
    static boolean isRtlLanguage(String language) {
        if (language == null) {
            return false;
        }
        String code = language.toLowerCase(Locale.US);
        return code.equals("ar") || code.equals("fa") || code.equals("he") || code.equals("iw")
                || code.equals("ur") || code.equals("ps") || code.equals("yi") || code.equals("ji");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
