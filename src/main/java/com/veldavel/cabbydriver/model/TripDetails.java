/*
 * Gson-mapped details of a trip request: pickup and drop points, distance, trip time, payment
 * mode, and extra booking fields such as flight number and order id. The class has no setters, so
 * Gson fills the fields from matching snake_case keys and callers only read them through getters.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripDetails {

    @Expose
    @SerializedName("request_id")
    private String requestId;
    @Expose
    @SerializedName("distance")
    private double distance;
    @Expose
    @SerializedName("drop_location")
    private LatLng2 dropLocation;
    @Expose
    @SerializedName("payment_mode")
    String paymentMode;
    @Expose
    @SerializedName("pickup_location")
    private LatLng2 pickupLocation;
    @Expose
    @SerializedName("trip_time")
    private String tripTime;
    @Expose
    @SerializedName("additional_info")
    private String additionalInfo;
    @Expose
    @SerializedName("flight_number")
    private String flightNumber;
    @Expose
    @SerializedName("order_id")
    private String orderId;
    @Expose
    @SerializedName("outstation")
    private String outstation;
    /**
     * The value starts at 0 and stays 0 when the JSON has no timer key, because Gson overwrites
     * only the fields whose key is present.
     */
    @Expose
    @SerializedName("timer")
    private int timer = 0;


    public String getPaymentMode() {
        return paymentMode;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getOutstation() {
        return outstation;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getTimer() {
        return timer;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * The distance field is a primitive double, so it reads 0.0 when its key is missing. The
     * Double return type boxes it, so this getter never returns null.
     */
    public Double getDistance() {
        return distance;
    }

    public LatLng2 getDropLocation() {
        return dropLocation;
    }

    public LatLng2 getPickupLocation() {
        return pickupLocation;
    }

    public String getTripTime() {
        return tripTime;
    }
}
