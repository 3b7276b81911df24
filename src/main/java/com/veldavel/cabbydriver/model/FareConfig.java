/*
 * Holds one fare configuration as a Gson data object; each of its twelve fields has a plain getter
 * and setter. Each field takes its JSON key from @SerializedName, so ratePerKm is read from
 * "rate_per_km" and longDistanceRideDriverRate from "long_distance_ride_driver_rate". @Expose
 * affects mapping only when Gson is built to exclude fields without it; a plain Gson maps every
 * field.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FareConfig {


    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("category")
    private String category;
    /**
     * Boxed Float rather than float: a key absent from the JSON leaves the field null instead of
     * 0, so unboxing it for arithmetic throws NullPointerException unless the caller checks first.
     */
    @Expose
    @SerializedName("rate_per_km")
    private Float ratePerKm;
    @Expose
    @SerializedName("max_free_wait_time")
    private Float maxFreeWaitTime;
    @Expose
    @SerializedName("wait_time_charge")
    private Float waitTimeCharge;
    @Expose
    @SerializedName("min_fare")
    private Float minFare;
    @Expose
    @SerializedName("min_km")
    private Float minKm;
    @Expose
    @SerializedName("long_distance_ride_driver_rate")
    private Float longDistanceRideDriverRate;
    @Expose
    @SerializedName("vendor")
    private String vendor;
    @Expose
    @SerializedName("min_outstation_km")
    private Float minOutstationKm;
    /**
     * Unlike the snake_case keys around it, this key is camelCase, so the JSON must spell it
     * "driverId" exactly.
     */
    @Expose
    @SerializedName("driverId")
    private String driverId;
    @Expose
    @SerializedName("type")
    private String type;

    public String getId() {
        return id;
    }

    public void setRatePerKm(Float ratePerKm) {
        this.ratePerKm = ratePerKm;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setMaxFreeWaitTime(Float maxFreeWaitTime) {
        this.maxFreeWaitTime = maxFreeWaitTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Float getRatePerKm() {
        return ratePerKm;
    }

    public void setWaitTimeCharge(Float waitTimeCharge) {
        this.waitTimeCharge = waitTimeCharge;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public Float getMaxFreeWaitTime() {
        return maxFreeWaitTime;
    }

    public void setMinFare(Float minFare) {
        this.minFare = minFare;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public Float getWaitTimeCharge() {
        return waitTimeCharge;
    }

    public void setMinKm(Float minKm) {
        this.minKm = minKm;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Float getMinFare() {
        return minFare;
    }

    public void setLongDistanceRideDriverRate(Float longDistanceRideDriverRate) {
        this.longDistanceRideDriverRate = longDistanceRideDriverRate;
    }

    public Float getMinKm() {
        return minKm;
    }

    public void setMinOutstationKm(Float minOutstationKm) {
        this.minOutstationKm = minOutstationKm;
    }

    public Float getLongDistanceRideDriverRate() {
        return longDistanceRideDriverRate;
    }

    public String getVendor() {
        return vendor;
    }

    public Float getMinOutstationKm() {
        return minOutstationKm;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getType() {
        return type;
    }
}
