/*
 * One recorded location point, stored as a DBFlow row through LocationLogTableAdapter and also
 * mapped to JSON by Gson. The adapter reads latLng and date directly through package access. The
 * date is the primary key, so each date identifies one row. latLng is saved only as its index in
 * the latLng_id column and is queried back when the row loads.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * A logged location update with its distance, time and accuracy.
 */
public class LocationLog extends BaseModel {


    @Expose
    @SerializedName("distance")
    private double distance;

    @Expose
    @SerializedName("time")
    private double time;

    @Expose
    @SerializedName("latLng")
    LatLng2 latLng;

    @Expose
    @SerializedName("date")
    Date date;

    @Expose
    @SerializedName("accuracy")
    private double accuracy;

    @Expose
    @SerializedName("status")
    private int status;

    /**
     * Sent as "driver_id" in JSON but stored in the driverId column, which is NOT NULL ON CONFLICT
     * FAIL, so saving with a null id fails.
     */
    @Expose
    @SerializedName("driver_id")
    private String driverId;


    public String getDriverId() {
        return driverId;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLatLng(LatLng2 latLng) {
        this.latLng = latLng;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public LatLng2 getLatLng() {
        return latLng;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getDistance() {
        return distance;
    }

    public double getTime() {
        return time;
    }

    public double getAccuracy() {
        return accuracy;
    }
}
