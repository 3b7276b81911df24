package com.veldavel.cabbydriver.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class Waypoint
  extends com.raizlabs.android.dbflow.f.a_2 {

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "booking_id")
  String bookingId;

  public int id;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "latLng")
  LatLng2 latLng;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "distance")
  private double distance;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "time")
  private double time;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "date")
  public Date date;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "accuracy")
  private double accuracy;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "direction")
  float direction;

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

  public LatLng getPosition() {
    if (location != null) {
      return new LatLng(location.getLatitude(), location.getLongitude());
    } else if (latLng != null) {
      return new LatLng(latLng.getLatitude(), latLng.getLongitude());
    }
    return null;
  }
}
