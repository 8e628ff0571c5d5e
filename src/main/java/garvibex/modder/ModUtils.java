package garvibex.modder;

import android.content.Context;

/**
 * Resource lookups by name, for code that cannot name the app's R class.
 */
public class ModUtils {

    /**
     * The id resource with this name in the app's package, or 0 when there is none.
     */
    public static int findViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
