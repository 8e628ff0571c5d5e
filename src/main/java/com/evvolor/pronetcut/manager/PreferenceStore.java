/*
 * Wraps a Tray AppPreferences instance with typed getters and setters for string, boolean, int and
 * long values, each looked up by key. Every getter returns the caller's default when the key is
 * absent or the read throws. Every setter swallows any exception, so a failed write is silent and
 * callers cannot tell it from success. Other code in this document creates a fresh instance for
 * each lookup.
 */
package com.evvolor.pronetcut.manager;

import android.content.Context;

import net.grandcentrix.tray.AppPreferences;

public final class PreferenceStore {
   String settingsName;
   private AppPreferences trayPreferences;
   Context context;

   private PreferenceStore() {
   }

   /**
    * This is the only constructor callers can use, and the AppPreferences built here is the one
    * backend behind every getter and setter.
    */
   public PreferenceStore(Context context) {
      this.context = context;
      this.settingsName = "com.evvolor.pronetcut.setting";
      this.trayPreferences = new AppPreferences(context);
   }

   /**
    * The default is replaced only when the read returns normally, so an exception leaves the
    * caller's value as the result.
    */
   public final String getString(String key, String defaultValue) {
      try {
         defaultValue = this.trayPreferences.getString(key, defaultValue);
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final void setString(String key, String value) {
      try {
         this.trayPreferences.put(key, value);
      } catch (Exception e) {
      }

   }

   public final boolean getBoolean(String key, boolean defaultValue) {
      try {
         defaultValue = this.trayPreferences.getBoolean(key, defaultValue);
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final void setBoolean(String key, boolean value) {
      try {
         this.trayPreferences.put(key, value);
      } catch (Exception e) {
      }

   }

   public final int getInt(String key, int defaultValue) {
      try {
         defaultValue = this.trayPreferences.getInt(key, defaultValue);
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final void setInt(String key, int value) {
      try {
         this.trayPreferences.put(key, value);
      } catch (Exception e) {
      }

   }

   public final long getLong(String key, long defaultValue) {
      try {
         defaultValue = this.trayPreferences.getLong(key, defaultValue);
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final void setLong(String key, long value) {
      try {
         this.trayPreferences.put(key, value);
      } catch (Exception e) {
      }

   }
}
