/*
 * Stores one coordinate pair as strings under the JSON keys lat and lon. The double constructor
 * converts with String.valueOf, so 12.5 becomes "12.5". The getters return those strings
 * unchanged.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class GeoLocation extends BaseModel {

    @Expose
    @SerializedName("lat")
    String lat;
    @Expose
    @SerializedName("lon")
    String lon;

    public int index;

    public GeoLocation() {

    }

    public GeoLocation(double lat, double lon) {
        this.lat = String.valueOf(lat);
        this.lon = String.valueOf(lon);
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
