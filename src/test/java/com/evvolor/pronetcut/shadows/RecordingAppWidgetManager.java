package com.evvolor.pronetcut.shadows;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test shadow of AppWidgetManager that keeps the last views given to each provider through
 * updateAppWidget(ComponentName, RemoteViews), which Robolectric's own shadow drops.
 */
@Implements(AppWidgetManager.class)
public class RecordingAppWidgetManager extends ShadowAppWidgetManager {

    public static final Map<String, RemoteViews> UPDATES = new ConcurrentHashMap<>();

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        UPDATES.put(provider.getClassName(), views);
    }
}
