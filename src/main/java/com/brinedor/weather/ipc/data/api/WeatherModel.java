/*
 * Holds the current conditions as one immutable serializable value that WeatherSetModel parcels
 * and WeatherDataCache writes to disk. The temperature comes in both Celsius and Fahrenheit from
 * the sender, and the two are not checked against each other. Changing the fields can make an
 * older cache file unreadable, which getCachedWeather reports as null.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

public class WeatherModel implements Serializable {
    private final String city;
    private final String weatherDesc;
    private final int weatherIconID;
    private final double currentTemp;
    private final double currentTempFah;

    public WeatherModel(String city, String weatherDesc, int weatherIconID, double currentTemp, double currentTempFah) {
        this.city = city;
        this.weatherDesc = weatherDesc;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
        this.currentTempFah = currentTempFah;
    }

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return currentTempFah;
    }
}
