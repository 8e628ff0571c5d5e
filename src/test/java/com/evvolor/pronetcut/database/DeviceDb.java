package com.evvolor.pronetcut.database;

import java.lang.reflect.Field;

/**
 * The device database for one test. DeviceDatabase keeps the first Context of the process, while
 * Robolectric gives each test a new application with its own files, so the instance is closed and
 * dropped, and the next caller opens the current test's file.
 */
public final class DeviceDb {

    private DeviceDb() {
    }

    public static void reopen() throws Exception {
        Field field = DeviceDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        DeviceDatabase database = (DeviceDatabase) field.get(null);
        if (database != null) {
            database.close();
        }
        field.set(null, null);
    }
}
