/*
 * Carries one trip action between the driver app and the server as JSON. Each field is mapped to a
 * key through @SerializedName, and a generic data payload of type T sits under data. Callers pick
 * one of three constructors, by how many ids they have for the action, then fill optional parts
 * through setters. Only action and data have getters.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import com.google.gson.JsonArray;

public class TripResponse<T> {

    @Expose
    @SerializedName("action")
    String action;
    @Expose
    @SerializedName("driver_id")
    String driverId;
    @Expose
    @SerializedName("cab_id")
    String cabId;
    @Expose
    @SerializedName("request_id")
    String requestId;
    @Expose
    @SerializedName("trip_otp")
    String tripOtp;
    @Expose
    @SerializedName("location")
    GeoLocation location;
    /**
     * The payload type is fixed by the caller's type argument, so any T passed to setData is
     * serialized under data.
     */
    @Expose
    @SerializedName("data")
    T data;
    @Expose
    @SerializedName("total_fare")
    String totalFare;
    /**
     * The end coordinates and rating are primitives with no null state. Left unset, they stay 0.0.
     */
    @Expose
    @SerializedName("end_lat")
    double endLat;
    @Expose
    @SerializedName("end_lng")
    double endLng;
    /**
     * Each waypoint is a raw Gson JsonArray, so its element layout is whatever the caller placed
     * in it.
     */
    @Expose
    @SerializedName("waypoints")
    ArrayList<JsonArray> waypoints;
    @Expose
    @SerializedName("re_cal")
    private boolean reCal;
    @Expose
    @SerializedName("feedback")
    private String feedback;
    @Expose
    @SerializedName("distance")
    private String distance;
    @Expose
    @SerializedName("tips")
    String tips;
    @Expose
    @SerializedName("rating")
    private double rating;
    @Expose
    @SerializedName("extraTime")
    String extraTime;
    /**
     * htmlBill and newVersion start as true and have no setters. Every object built through these
     * constructors carries true for both.
     */
    @Expose
    @SerializedName("htmlBill")
    boolean htmlBill=true;
    @Expose
    @SerializedName("isNewVersion")
    boolean newVersion=true;

    /**
     * Every field other than action keeps its default: null for objects, 0.0 for doubles, and
     * false for reCal.
     */
    public TripResponse(String action) {
        this.action = action;
    }

    public TripResponse(String driverId, String cabId, String action) {
        this.driverId = driverId;
        this.cabId = cabId;
        this.action = action;
    }

    /**
     * Unlike the three-argument form, this one also sets requestId. tripOtp and the other optional
     * fields still need their setters.
     */
    public TripResponse(String driverId, String cabId, String action, String requestId) {
        this.driverId = driverId;
        this.cabId = cabId;
        this.action = action;
        this.requestId = requestId;
    }

    public String getAction() {
        return action;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }


    public void setData(T data) {
        this.data = data;
    }

    public void setTotalFare(String totalFare) {
        this.totalFare = totalFare;
    }

    public void setWaypoints(ArrayList<JsonArray> waypoints) {
        this.waypoints = waypoints;
    }

    public void setReCal(boolean reCal) {
        this.reCal = reCal;
    }

    public T getData() {
        return data;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public void setTripOtp(String tripOtp) {
        this.tripOtp = tripOtp;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setExtraTime(String extraTime) {
        this.extraTime = extraTime;
    }
}
