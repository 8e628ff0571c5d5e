/*
 * Builds the Play Store details URI for a package name, or returns null when the name is null.
 */
package com.evvolor.pronetcut.dialog2;

import android.net.Uri;

/**
 * Class-Name:StoreLinks Description:商店连接处理
 */
final class StoreLinks {
    static Uri buildPlayStoreUri(final String packageName) {
        return packageName == null ? null : Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }
}
