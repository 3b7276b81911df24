/*
 * Collects the fields of a driver sign-up through setters and maps each one to a JSON key such as
 * phone_1, registration_no or vendor_id. There are no getters, so the values are only reached
 * through JSON serialization.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverRegistration {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone_1")
    private String phone1;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("registration_no")
    private String registrationNo;
    @Expose
    @SerializedName("vendor_id")
    private String vendorId;

    /**
     * Any setter left uncalled leaves its field null.
     */
    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }
}
