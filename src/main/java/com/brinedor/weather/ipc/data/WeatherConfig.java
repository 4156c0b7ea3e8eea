/*
 * Carries the user's temperature unit between the two apps as a Parcelable that holds one int.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's weather settings, sent by the main weather app
 */
public class WeatherConfig implements Parcelable {
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    /**
     * @return 0 Celsius, else Fahrenheit
     */
    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(temperatureUnit);
    }

    public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
        @Override
        public WeatherConfig createFromParcel(Parcel in) {
            // Reads back the single int that writeToParcel wrote. A field added later must be
            // written and read in the same order in both methods, or values come from the wrong
            // place in the parcel.
            return new WeatherConfig(in.readInt());
        }

        @Override
        public WeatherConfig[] newArray(int size) {
            return new WeatherConfig[size];
        }
    };
}
