/*
 * Serializable location record with coordinates and place names; getLog joins country, province
 * and city into one readable line.
 */
package com.evvolor.pronetcut.weather;

import java.io.Serializable;

public class Address implements Serializable {
    public double longitude;
    public double latitude;
    public String country;
    public String province;
    public String city;

    public String getLog() {
        return "country:" + country + ", province:" + province + ", city:" + city;
    }
}
