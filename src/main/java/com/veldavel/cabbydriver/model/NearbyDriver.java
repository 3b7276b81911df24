/*
 * Gson-read record of a nearby driver's trip: status, order id, trip time, id, and a nested pair
 * of start and drop addresses under the JSON key location. There are no setters, so the values
 * arrive only when the JSON is read.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NearbyDriver {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("location")
    @Expose
    private NearbyDriverAddresses location;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("trip_time")
    @Expose
    private String tripTime;
    @SerializedName("id")
    @Expose
    private String id;

    public String getStatus() {
        return status;
    }

    public NearbyDriverAddresses getLocation() {
        return location;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTripTime() {
        return tripTime;
    }

    public String getId() {
        return id;
    }

    /**
     * This is a non-static inner class, so creating one with new needs an existing NearbyDriver
     * instance.
     */
    public class NearbyDriverAddresses {
        @SerializedName("start_address")
        @Expose
        private String startAddress;
        @SerializedName("drop_address")
        @Expose
        private String dropAddress;

        public String getStartAddress() {
            return startAddress;
        }

        public String getDropAddress() {
            return dropAddress;
        }
    }
}
