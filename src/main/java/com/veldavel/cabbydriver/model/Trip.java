package com.veldavel.cabbydriver.model;

import android.util.Log;

import com.google.a.a.a_2;
import com.google.a.a.c_2;
import com.google.a.g;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Trip extends com.raizlabs.android.dbflow.f.a_2 {

  @a_2
  @c_2(a = "request_id")
  String requestId;
  @a_2
  @c_2(a = "order_id")
  String orderId;
  @a_2
  @c_2(a = "flight_number")
  private String flightNumber;
  @a_2
  @c_2(a = "address")
  RouteInfo address;
  @a_2
  @c_2(a = "payment_mode")
  String paymentMode;
  @a_2
  @c_2(a = "trip_distance")
  double tripDistance;
  @a_2
  @c_2(a = "time")
  double time;
  @a_2
  @c_2(a = "distance")
  double distance;
  @a_2
  @c_2(a = "name")
  String name;
  @a_2
  @c_2(a = "phone")
  String phone;
  @a_2
  @c_2(a = "status")
  String status;
  @a_2
  @c_2(a = "prebooked")
  boolean prebooked;
  @a_2
  @c_2(a = "ongoing")
  boolean ongoing;
  @a_2
  @c_2(a = "trip_time")
  String tripTime;
  @a_2
  @c_2(a = "seconds")
  private int seconds;
  @a_2
  @c_2(a = "bill")
  private String bill;
  @a_2
  @c_2(a = "outstation")
  private String outstation;
  @a_2
  @c_2(a = "outstation_start")
  private String outstationStart;
  @a_2
  @c_2(a = "outstation_end")
  private String outstationEnd;
  @a_2
  @c_2(a = "via")
  private String via;
  @a_2
  @c_2(a = "additional_info")
  private String additionalInfo;
  @a_2
  @c_2(a = "re_cal")
  private boolean reCal;
  @a_2
  @c_2(a = "pickup_location")
  public LatLng2 pickupLocation;
  @a_2
  @c_2(a = "waypoints")
  private ArrayList<GeoLocation> waypoints;
  @a_2
  @c_2(a = "start_location")
  private GeoLocation startLocation;

  /**
   * Transient, so default Java serialization skips it, unlike the annotated fields.
   */
  transient ArrayList<g> jsonItems;
  @a_2
  @c_2(a = "drop_location")
  public LatLng2 dropLocation;
  @a_2
  @c_2(a = "pickup")
  public LatLng2 pickup;
  @a_2
  @c_2(a = "destination")
  public LatLng2 destination;
  @a_2
  @c_2(a = "location")
  RouteInfo location;
  @a_2
  @c_2(a = "trip_otp")
  String tripOtp;
  @a_2
  @c_2(a = "rating")
  private String rating;
  @a_2
  @c_2(a = "extra_time")
  String extraTime;
  @a_2
  @c_2(a = "feedback")
  private String feedback;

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
   * Autoboxed from a primitive, so the result is never null.
   */
  public Double getDistance() {
    return distance;
  }

  /**
   * Casting truncates toward zero, so 12.9 becomes 12.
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

  public void setJsonItems(ArrayList<g> jsonItems) {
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

  public ArrayList<g> getJsonItems() {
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
   * Returns the raw tripTime if parsing fails, including when tripTime is null.
   */
  public String formatTripTime() {

    try {
      // Both formatters use the device's default time zone and locale.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      SimpleDateFormat outputFormatter = new SimpleDateFormat("MMM dd, hh:mm a");
      // Stripping T and Z lets the pattern match; trailing seconds are ignored, so 18:45:30 parses
      // as 18:45.
      Date parse = simpleDateFormat.parse(tripTime.replace("T", " ").replace("Z", ""));
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(parse);
      // move the parsed time 330 minutes (+05:30) ahead
      int offset = 330;
      // 18:45 becomes 00:15 on the next day, shown as 12:15 AM.
      calendar.add(Calendar.MINUTE, offset);
      String output = outputFormatter.format(calendar.getTime());
      return output;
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

  @Override
  public boolean equals(Object obj) {
    // A non-Trip or null argument gives false; a null request id on the other trip throws inside,
    // is logged, and gives false.
    try {
      // Matches on request id alone, ignoring case.
      if (obj instanceof Trip)
        if (((Trip) obj).getRequestId().equalsIgnoreCase(requestId))

          return true;
    } catch (Exception e) {
      Log.e("trip.equals", " " + e.getLocalizedMessage());
    }
    return false;
  }
}
