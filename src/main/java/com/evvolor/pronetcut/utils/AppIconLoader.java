package com.evvolor.pronetcut.utils;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * App icons for the lists and dialogs. An icon is read from PackageManager once and kept in a
 * cache of the last 100 packages; each ImageView gets its own copy of the cached drawable.
 */
public final class AppIconLoader {

    private static final int CACHE_SIZE = 100;

    private static final LruCache<String, Drawable.ConstantState> cache =
            new LruCache<String, Drawable.ConstantState>(CACHE_SIZE);

    private AppIconLoader() {
    }

    /**
     * Sets the package's icon into the view; a package that is not installed (or null) gets the
     * system's default app icon.
     */
    public static void setImage(String packageName, PackageManager pm, ImageView imageView) {
        if (imageView == null || pm == null) {
            return;
        }
        Drawable icon = null;
        if (packageName != null) {
            Drawable.ConstantState state = cache.get(packageName);
            if (state != null) {
                icon = state.newDrawable();
            } else {
                try {
                    Drawable loaded = pm.getApplicationIcon(packageName);
                    Drawable.ConstantState loadedState = loaded.getConstantState();
                    if (loadedState != null) {
                        cache.put(packageName, loadedState);
                        icon = loadedState.newDrawable();
                    } else {
                        icon = loaded;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    icon = null;
                }
            }
        }
        imageView.setImageDrawable(icon != null ? icon : pm.getDefaultActivityIcon());
    }
}
