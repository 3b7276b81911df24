/*
 * Holds one ride as sent by the server: fields annotated for Gson carry ids, contact, status,
 * distances, times, addresses as RouteInfo and coordinates as LatLng2 or GeoLocation, and the
 * class extends DBFlow's BaseModel. The app reads them through getters and a few public fields.
 * Most methods are plain accessors; formatTripTime turns the raw tripTime string into display text
 * moved ahead by a fixed number of minutes, and equals identifies a trip by requestId alone.
 */
package com.veldavel.cabbydriver.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Trip extends BaseModel {

  /**
   * The identity key: equals compares only this field, ignoring case.
   */
  @Expose
  @SerializedName("request_id")
  String requestId;
  @Expose
  @SerializedName("order_id")
  String orderId;
  /**
   * Its JSON key matches the flight_number column that TripTables adds to the Trip table.
   */
  @Expose
  @SerializedName("flight_number")
  private String flightNumber;
  @Expose
  @SerializedName("address")
  RouteInfo address;
  @Expose
  @SerializedName("payment_mode")
  String paymentMode;
  /**
   * Primitive fields like this keep 0 or false when the JSON omits them, unlike the boxed
   * endDistance, which stays null.
   */
  @Expose
  @SerializedName("trip_distance")
  double tripDistance;
  @Expose
  @SerializedName("time")
  double time;
  @Expose
  @SerializedName("distance")
  double distance;
  @Expose
  @SerializedName("name")
  String name;
  @Expose
  @SerializedName("phone")
  String phone;
  @Expose
  @SerializedName("status")
  String status;
  @Expose
  @SerializedName("prebooked")
  boolean prebooked;
  @Expose
  @SerializedName("ongoing")
  boolean ongoing;
  @Expose
  @SerializedName("trip_time")
  String tripTime;
  @Expose
  @SerializedName("seconds")
  private int seconds;
  @Expose
  @SerializedName("bill")
  private String bill;
  @Expose
  @SerializedName("outstation")
  private String outstation;
  @Expose
  @SerializedName("outstation_start")
  private String outstationStart;
  @Expose
  @SerializedName("outstation_end")
  private String outstationEnd;
  @Expose
  @SerializedName("via")
  private String via;
  @Expose
  @SerializedName("additional_info")
  private String additionalInfo;
  @Expose
  @SerializedName("re_cal")
  private boolean reCal;
  @Expose
  @SerializedName("pickup_location")
  public LatLng2 pickupLocation;
  @Expose
  @SerializedName("waypoints")
  private ArrayList<GeoLocation> waypoints;
  @Expose
  @SerializedName("start_location")
  private GeoLocation startLocation;

  /**
   * Transient, so Gson's default exclusion skips it; it holds only what setJsonItems was given.
   */
  transient ArrayList<JsonArray> jsonItems;
  @Expose
  @SerializedName("drop_location")
  public LatLng2 dropLocation;
  @Expose
  @SerializedName("pickup")
  public LatLng2 pickup;
  @Expose
  @SerializedName("destination")
  public LatLng2 destination;
  @Expose
  @SerializedName("location")
  RouteInfo location;
  @Expose
  @SerializedName("trip_otp")
  String tripOtp;
  @Expose
  @SerializedName("rating")
  private String rating;
  @Expose
  @SerializedName("extra_time")
  String extraTime;
  @Expose
  @SerializedName("feedback")
  private String feedback;
  @Expose
  @SerializedName("end_distance")
  Double endDistance;

  public String getRequestId() {
    return requestId;
  }

  public LatLng2 getPickupLocation() {
    return pickupLocation;
  }

  public LatLng2 getDropLocation() {
    return dropLocation;
  }

  /**
   * Boxes the primitive distance, so the result is never null; a missing JSON value reads as 0.0.
   */
  public Double getDistance() {
    return distance;
  }

  /**
   * The cast drops the fraction toward zero: 12.9 gives 12 and -3.7 gives -3.
   */
  public Integer getTimeAsInt() {
    return (int) time;
  }

  public String getBill() {
    return bill;
  }

  public boolean isReCal() {
    return reCal;
  }

  public LatLng2 getPickup() {
    return pickup;
  }

  public void setTripDistance(double tripDistance) {
    this.tripDistance = tripDistance;
  }

  public void setAddress(RouteInfo address) {
    this.address = address;
  }

  public void setPickupLocation(LatLng2 pickupLocation) {
    this.pickupLocation = pickupLocation;
  }

  public void setStartLocation(GeoLocation startLocation) {

    this.startLocation = startLocation;
  }

  public void setAdditionalInfo(String additionalInfo) {
    this.additionalInfo = additionalInfo;
  }

  public void setJsonItems(ArrayList<JsonArray> jsonItems) {
    this.jsonItems = jsonItems;
  }

  public void setReCal(boolean reCal) {
    this.reCal = reCal;
  }

  public LatLng2 getDestination() {
    return destination;
  }

  public void setDropLocation(LatLng2 dropLocation) {
    this.dropLocation = dropLocation;
  }

  public void setFlightNumber(String flightNumber) {
    this.flightNumber = flightNumber;
  }

  public RouteInfo getLocation() {
    return location;
  }

  public String getAdditionalInfo() {
    return additionalInfo;
  }

  public void setVia(String via) {
    this.via = via;
  }

  public void setTripOtp(String tripOtp) {
    this.tripOtp = tripOtp;
  }

  public String getFlightNumber() {
    return flightNumber;
  }

  public void setOutstationStart(String outstationStart) {
    this.outstationStart = outstationStart;
  }

  public String getPaymentMode() {
    return paymentMode;
  }

  public void setOutstationEnd(String outstationEnd) {
    this.outstationEnd = outstationEnd;
  }

  public String getVia() {
    return via;
  }

  public void setOutstation(String outstation) {
    this.outstation = outstation;
  }

  public String getTripOtp() {
    return tripOtp;
  }

  public void setFeedback(String feedback) {
    this.feedback = feedback;
  }

  public String getOutstationStart() {
    return outstationStart;
  }

  public void setRating(String rating) {
    this.rating = rating;
  }

  public String getOutstationEnd() {
    return outstationEnd;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getOutstation() {
    return outstation;
  }

  public void setBill(String bill) {
    this.bill = bill;
  }

  public ArrayList<JsonArray> getJsonItems() {
    return jsonItems;
  }

  public double getTripDistance() {
    return tripDistance;
  }

  public GeoLocation getStartLocation() {
    return startLocation;
  }

  public ArrayList<GeoLocation> getWaypoints() {
    return waypoints;
  }

  /** The distance the server fixed for the ride's end, or null while none is fixed. */
  public Double getEndDistance() {
    return endDistance;
  }

  public String getFeedback() {
    return feedback;
  }

  public String getRating() {
    return rating;
  }

  public String getExtraTime() {
    return extraTime;
  }

  public String getOrderId() {
    return orderId;
  }

  public int getSeconds() {
    return seconds;
  }

  public RouteInfo getAddress() {
    return address;
  }

  public String getStatus() {
    return status;
  }

  public String getDisplayTime() {
    return formatTripTime();
  }

  /**
   * Expects text shaped like yyyy-MM-ddTHH:mm:ssZ: the T becomes a space and the Z is dropped so
   * the input pattern matches, and parse(String) stops after the minutes, ignoring trailing
   * seconds. Any exception, including a null tripTime or unparseable text, returns tripTime
   * unchanged, possibly null.
   */
  public String formatTripTime() {

    try {
      // Both formats use the device's default time zone and locale, so the month name in the
      // output follows that locale.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      SimpleDateFormat outputFormatter = new SimpleDateFormat("MMM dd, hh:mm a");
      Date parse = simpleDateFormat.parse(tripTime.replace("T", " ").replace("Z", ""));
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(parse);
      // move the parsed time 330 minutes (+05:30) ahead
      int offset = 330;
      // Calendar.add carries into the day, month and year: 20:00 becomes 01:30 on the next day,
      // shown as 01:30 AM.
      calendar.add(Calendar.MINUTE, offset);
      return outputFormatter.format(calendar.getTime());
    } catch (Exception e) {
      return tripTime;
    }
  }

  public String getName() {
    return name;
  }

  public String getPhone() {
    return phone;
  }

  /**
   * Trips are equal when their requestIds match ignoring case, so abc equals ABC. A null or
   * non-Trip obj fails instanceof and gives false. If the other trip's requestId is null, the call
   * throws NullPointerException, which is caught and logged under the tag trip.equals before
   * returning false; if only this requestId is null, equalsIgnoreCase(null) returns false.
   */
  @Override
  public boolean equals(Object obj) {
    try {
      if (obj instanceof Trip)
        if (((Trip) obj).getRequestId().equalsIgnoreCase(requestId))

          return true;
    } catch (Exception e) {
      Log.e("trip.equals", " " + e.getLocalizedMessage());
    }
    return false;
  }
}
