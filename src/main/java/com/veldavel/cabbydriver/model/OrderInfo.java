/*
 * An order read from JSON by Gson, with its contacts held as ContactInfo entries under "data".
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderInfo {

    @Expose
    @SerializedName("order_id")
    private String orderId;

    @Expose
    @SerializedName("trip_type")
    private String tripType;

    /**
     * A primitive, so it reads false when the key is absent.
     */
    @Expose
    @SerializedName("allow_endride")
    private boolean allowEndride;

    @Expose
    @SerializedName("data")
    private ArrayList<ContactInfo> data;

    public String getOrderId() {
        return orderId;
    }

    public String getTripType() {
        return tripType;
    }

    public boolean isAllowEndride() {
        return allowEndride;
    }

    /**
     * Returns the list itself, not a copy, or null if "data" was absent.
     */
    public ArrayList<ContactInfo> getData() {
        return data;
    }
}
