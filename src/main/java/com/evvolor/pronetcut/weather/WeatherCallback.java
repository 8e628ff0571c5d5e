/*
 * Reports success or failure of a weather operation, without passing any data.
 */
package com.evvolor.pronetcut.weather;

public interface WeatherCallback {
    void onSuccess();

    void onFail();
}
