/*
 * Stores one coordinate pair as doubles under the JSON keys latitude and longitude. The getters
 * return boxed Double values, so an instance built with the empty constructor reports 0.0 rather
 * than null.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class LatLng2 extends BaseModel {
    @Expose
    @SerializedName("latitude")
    double latitude;
    @Expose
    @SerializedName("longitude")
    double longitude;


    public int index;

    public LatLng2() {

    }

    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
