/*
 * Gson-read record of one ride, with its status, its LatLng2 pickup, destination and waypoints,
 * and its vendor, receipt, order and invoice data. Getters expose most fields. rideTimes and
 * waypoints have none, and createdAt is a public field that is read directly.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ride {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("pickup")
    @Expose
    private LatLng2 pickup;
    @SerializedName("destination")
    @Expose
    private LatLng2 destination;
    @SerializedName("vendor")
    @Expose
    private Vendor vendor;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("trip_time")
    @Expose
    private String tripTime;
    /**
     * Boxed Boolean, so a missing key leaves null, and unboxing getPrebooked() into a boolean
     * would then throw.
     */
    @SerializedName("prebooked")
    @Expose
    private Boolean prebooked;
    @SerializedName("receipt")
    @Expose
    private BillSummary receipt;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("invoice")
    @Expose
    private String invoice;
    /**
     * The elements are typed Object, so Gson fills them with its default maps, lists, strings or
     * numbers instead of a model class.
     */
    @SerializedName("ride_times")
    @Expose
    private List<Object> rideTimes = null;
    @SerializedName("waypoints")
    @Expose
    private List<LatLng2> waypoints = null;
    @SerializedName("createdAt")
    @Expose
    public String createdAt;

    public String getStatus() {
        return status;
    }

    public com.veldavel.cabbydriver.model.LatLng2 getPickup() {
        return pickup;
    }

    public com.veldavel.cabbydriver.model.LatLng2 getDestination() {
        return destination;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTripTime() {
        return tripTime;
    }

    public Boolean getPrebooked() {
        return prebooked;
    }

    public BillSummary getReceipt() {
        return receipt;
    }

    public String getId() {
        return id;
    }

    public String getInvoice() {
        return invoice;
    }
}
