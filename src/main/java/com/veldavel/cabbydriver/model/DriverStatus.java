/*
 * Holds a driver's online flag, cab id, position and tokens for Gson to write as JSON, with
 * @SerializedName giving each field its snake_case key.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverStatus {

    @SerializedName("id")
    @Expose
    String id;
    @SerializedName("cab_id")
    @Expose
    String cabId;
    @SerializedName("is_online")
    @Expose
    boolean isOnline;
    @SerializedName("fcm_token")
    @Expose
    String fcmToken;
    /**
     * Latitude and longitude are kept as strings, so they appear in the JSON as quoted text, not
     * numbers.
     */
    @SerializedName("lat")
    @Expose
    String lat;
    @SerializedName("lng")
    @Expose
    String lng;
    @SerializedName("status_token")
    @Expose
    String statusToken;

    /**
     * fcmToken is not a constructor argument and stays null until setFcmToken is called; Gson
     * leaves null fields out of its output by default.
     */
    public DriverStatus(String id, String cabId, boolean isOnline, String lat, String lng, String sToken){
        this.id = id;
        this.cabId = cabId;
        this.isOnline = isOnline;
        this.lat = lat;
        this.lng = lng;
        statusToken = sToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

}
