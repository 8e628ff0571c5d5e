/*
 * Builds the Google Play details page URI for a package name, returning null when the name is
 * null.
 */
package com.evvolor.pronetcut.utils.share;

import android.net.Uri;

public final class StoreLinks
{
    public static Uri getGooglePlay(String packageName)
    {
        if (packageName != null)
        {
            return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        }
        return null;
    }
}
