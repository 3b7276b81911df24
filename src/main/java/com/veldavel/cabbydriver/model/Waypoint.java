/*
 * Holds one recorded point of a booking's track: the position, distance, time, date, accuracy and
 * direction, with Gson keys given by @SerializedName. WaypointAdapter stores and loads these
 * fields, and it fills id from the table's autoincrement key. getPosition prefers the transient
 * Location when one is set and otherwise uses the stored LatLng2.
 */
package com.veldavel.cabbydriver.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Waypoint
  extends BaseModel {

  @Expose
  @SerializedName("booking_id")
  String bookingId;

  /**
   * This is the autoincrement key that the adapter fills in; it stays 0 until a save assigns one,
   * and WaypointAdapter.exists treats 0 as not stored.
   */
  public int id;

  @Expose
  @SerializedName("latLng")
  LatLng2 latLng;

  @Expose
  @SerializedName("distance")
  private double distance;

  @Expose
  @SerializedName("time")
  private double time;

  @Expose
  @SerializedName("date")
  public Date date;

  @Expose
  @SerializedName("accuracy")
  private double accuracy;

  @Expose
  @SerializedName("direction")
  float direction;

  /**
   * Marked transient, so Gson skips it, and the adapter neither stores it nor loads it.
   */
  private transient Location location;

  public Waypoint() {
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public void setLatLng(LatLng2 latLng) {
    this.latLng = latLng;
  }

  public void setBookingId(String bookingId) {
    this.bookingId = bookingId;
  }

  /**
   * Boxes the primitive field, so the result is never null.
   */
  public Double getTime() {
    return time;
  }

  public void setTime(double time) {
    this.time = time;
  }

  public Date getDate() {
    return date;
  }

  public void setAccuracy(double accuracy) {
    this.accuracy = accuracy;
  }

  public double getAccuracy() {
    return accuracy;
  }

  /** The order the waypoint was saved in: its autoincrement id. */
  public Integer getSequence() {
    return id;
  }

  /**
   * Returns a new LatLng on each call, or null when neither a Location nor a LatLng2 is set.
   */
  public LatLng getPosition() {
    if (location != null) {
      return new LatLng(location.getLatitude(), location.getLongitude());
    } else if (latLng != null) {
      return new LatLng(latLng.getLatitude(), latLng.getLongitude());
    }
    return null;
  }
}
