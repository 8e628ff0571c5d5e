package garvibex.hepleradd;

import android.content.Context;

import wid.pub.Utils;

/**
 * Int values by tag in the ad glue's private preferences (Utils.PREF).
 */
public class SharedPreferencesUtil {

    /**
     * The stored value, 0 when the tag was never set.
     */
    public static int getTagValueInt(Context context, String tag) {
        return context.getSharedPreferences(Utils.PREF, Context.MODE_PRIVATE).getInt(tag, 0);
    }

    public static void setTagValueInt(Context context, String tag, int value) {
        context.getSharedPreferences(Utils.PREF, Context.MODE_PRIVATE).edit().putInt(tag, value).apply();
    }
}
