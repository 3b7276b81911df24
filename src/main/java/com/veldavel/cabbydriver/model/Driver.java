/*
 * Driver profile that Gson maps to and from JSON, and that DBFlow's BaseModel lets the app store
 * as a database row. Each field except address carries @Expose and @SerializedName, which tie it
 * to its snake_case key. Most fields are private and reached through plain accessors, while the
 * online, status, address, cab, verification, trip and vendor fields are public as well. The
 * nested cab, vendor and trip objects are deleted through clearRelatedData, and clearData deletes
 * only this object itself.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Driver extends BaseModel {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("phone_1")
    private String phone1;
    @Expose
    @SerializedName("phone_2")
    private String phone2;
    @Expose
    @SerializedName("pan")
    private String pan;
    @Expose
    @SerializedName("driving_licence")
    private String drivingLicence;
    @Expose
    @SerializedName("licence_valid_upto")
    private String licenceValidUpto;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("dob")
    private String dob;
    /**
     * The field is public and setOnline also writes it, so callers can change it either way. No
     * getter for it exists in this class.
     */
    @Expose
    @SerializedName("is_online")
    public boolean isOnline;
    @Expose
    @SerializedName("custom_id")
    private String customId;
    @Expose
    @SerializedName("socket_id")
    private String socketId;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * The field is a boxed Double, so it stays null when the JSON has no rating key, unlike the
     * primitive booleans, which default to false.
     */
    @Expose
    @SerializedName("rating")
    private Double rating;
    @Expose
    @SerializedName("role")
    private String role;
    /**
     * Both getStatus and isStatus return this same field.
     */
    @Expose
    @SerializedName("status")
    public boolean status;
    public String address;
    @Expose
    @SerializedName("status_token")
    private String statusToken;
    /**
     * The JSON key id is stored here as driverId.
     */
    @Expose
    @SerializedName("id")
    private String driverId;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("cab")
    public Vehicle cab;
    @Expose
    @SerializedName("fcm_token")
    private String fcmToken;
    @Expose
    @SerializedName("is_verified")
    public boolean isVerified;
    @Expose
    @SerializedName("enroll_type")
    private String enrollType;
    @Expose
    @SerializedName("trip_data")
    public Trip tripData;
    @Expose
    @SerializedName("vendor_id")
    public String vendorId;
    @Expose
    @SerializedName("vendor")
    public Vendor vendor;

    public String getEnrollType() {
        return enrollType;
    }

    public void setTripData(Trip tripData) {
        this.tripData = tripData;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setEnrollType(String enrollType) {
        this.enrollType = enrollType;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
    public Vendor getVendor() {
        return vendor;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    /**
     * The setter name drops the is prefix of the isOnline field it writes.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getStatus() {
        return status;
    }

    public Trip getTripData() {
        return tripData;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getAddress() {
        return address;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getName() {
        return name;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setDrivingLicence(String drivingLicence) {
        this.drivingLicence = drivingLicence;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setLicenceValidUpto(String licenceValidUpto) {
        this.licenceValidUpto = licenceValidUpto;
    }

    public String getPan() {
        return pan;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDrivingLicence() {
        return drivingLicence;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getLicenceValidUpto() {
        return licenceValidUpto;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getGender() {
        return gender;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public String getDob() {
        return dob;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCustomId() {
        return customId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSocketId() {
        return socketId;
    }

    public void setStatusToken(String statusToken) {
        this.statusToken = statusToken;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    /**
     * This returns the same value as getStatus.
     */
    public boolean isStatus() {
        return status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Double getRating() {
        return rating;
    }

    public String getRole() {
        return role;
    }

    public String getStatusToken() {
        return statusToken;
    }

    public String getDriverId() {
        return driverId;
    }

    public Vehicle getCab() {
        return cab;
    }

    public String getToken() {
        return token;
    }

    /** Deletes the stored rows of the driver's cab, vendor and trip. */
    public void clearRelatedData() {
        // Each nested object is checked for null first, because an omitted cab, vendor or
        // trip_data key leaves that field null and calling delete on it would throw.
        if (cab != null) {
            cab.delete();
        }
        if (vendor != null) {
            vendor.delete();
        }
        if (tripData != null) {
            tripData.delete();
        }
    }

    /** Deletes the driver's own stored row. */
    public void clearData() {
        // This method does not touch cab, vendor or tripData; clearRelatedData is the method here
        // that deletes those.
        delete();
    }
}
