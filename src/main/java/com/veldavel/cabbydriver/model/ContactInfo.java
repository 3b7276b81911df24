/*
 * One contact entry filled from JSON by Gson; since it has only getters, its values come from
 * deserialization, and a getter returns null when its key was missing.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactInfo {

    @Expose
    @SerializedName("childName")
    private String childName;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("address")
    private String address;

    /**
     * Kept as text, unlike the int status in LocationLog.
     */
    @Expose
    @SerializedName("status")
    private String status;


    public String getChildName() {
        return childName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }
}
