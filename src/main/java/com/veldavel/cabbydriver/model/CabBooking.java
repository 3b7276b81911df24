/*
 * Gson payload pairing a cab and a booking with the cab's position and heading. The constructor
 * fills every field except direction, which stays 0 until setDirection is called.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CabBooking {

    @Expose
    @SerializedName("cab_id")
    String cabId;
    @Expose
    @SerializedName("location")
    GeoPoint location;
    @Expose
    @SerializedName("booking_id")
    String bookingId;
    @Expose
    @SerializedName("direction")
    float direction;



    public CabBooking(String cabId, String lat, String lng, String bookingId) {
        this.cabId = cabId;
        // Coordinates are kept as the strings passed in, so Gson writes them as JSON strings under
        // lat and lon rather than as numbers.
        this.location = new GeoPoint(lat, lng);
        this.bookingId = bookingId;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public static class GeoPoint {
        @Expose
        @SerializedName("lat")
        String lat;
        @Expose
        @SerializedName("lon")
        String lon;

        public GeoPoint(String lat, String lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }
}
