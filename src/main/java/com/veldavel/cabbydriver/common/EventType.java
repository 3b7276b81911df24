/*
 * Names events, states and requests; each constant carries the string that getValue returns. Most
 * values equal the constant's name, but logout maps to "ic_logout" and CHECK_LOGIN to
 * "CHECKLOGIN", while GET_OTP, POST_LOGIN and CHANGE_STATUS hold path-like strings. ACCEPTED and
 * accepted are separate constants that differ only in case.
 */
package com.veldavel.cabbydriver.common;

public enum EventType {
    processing("processing"),
    logout("ic_logout"),
    connect("connect"),
    disconnect("disconnect"),
    ACCEPTED("ACCEPTED"),
    accepted("accepted"),
    IN_PROGRESS("IN_PROGRESS"),
    arrived("arrived"),
    rider_canceled("rider_canceled"),
    rejected("rejected"),
    time_out("time_out"),
    driver_canceled("driver_canceled"),
    start_ride("start_ride"),
    end_ride("end_ride"),
    ride_complete("ride_complete"),
    scheduled("scheduled"),
    prebook_request("prebook_request"),
    prebook_cancel("prebook_cancel"),
    booking_request("booking_request"),
    CHECK_LOGIN("CHECKLOGIN"),
    force_logout("force_logout"),
    GET_OTP("driver/getotp/"),
    POST_LOGIN("driver/login"),
    CHANGE_STATUS("driver/workStatus"),
    ONLINE_MODE("ONLINE_MODE"),
  OFFLINE_MODE("OFFLINE_MODE"),
    INCOMING_REQUEST("INCOMING_REQUEST"), TRIP_ACCEPTED("TRIP_ACCEPTED"),
    TRIP_STARTED("TRIP_STARTED"), SHOW_BILL("SHOW_BILL"),
  PROFILE("PROFILE"), MY_RIDES("MY_RIDES"), HELP("HELP"),
    SYNC("SYNC"), UPDATE_CONFIG("UPDATE_CONFIG"),
    NO_INTERNET("NO_INTERNET"),
    PREBOOK_REQUEST("PREBOOK_REQUEST"), INTERNET_RESTORED("INTERNET_RESTORED"), MSG("MSG"),
    TRIP_UPDATE("TRIP_UPDATE");

    final String value;

    EventType(String value) {
        this.value = value;
    }

    /**
     * Code that needs the transmitted string must call this rather than name(), since the two
     * differ for logout, CHECK_LOGIN and the path-like constants.
     */
    public String getValue() {
        return value;
    }

}
