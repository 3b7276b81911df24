/*
 * Holds one vehicle's details as read by Gson, each field taking the JSON key named in its
 * @SerializedName and exposed through plain getters and setters. The class extends the DBFlow
 * BaseModel.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Vehicle
  extends BaseModel {
  @Expose
  @SerializedName("vendor")
  private String vendor;

  @Expose
  @SerializedName("driver")
  private String driver;

  /**
   * Boxed, like rating, so the field stays null when the JSON lacks the key, rather than becoming
   * 0.
   */
  @Expose
  @SerializedName("capacity")
  private Integer capacity;

  @Expose
  @SerializedName("model")
  private String model;

  @Expose
  @SerializedName("category")
  private String category;

  @Expose
  @SerializedName("description")
  private String description;

  @Expose
  @SerializedName("registration_no")
  private String registrationNo;

  @Expose
  @SerializedName("rating")
  private Double rating;

  /**
   * Kept as the raw JSON strings; nothing here parses them into dates.
   */
  @Expose
  @SerializedName("createdAt")
  private String createdAt;

  @Expose
  @SerializedName("updatedAt")
  private String updatedAt;

  /**
   * Filled from the JSON key "status", not "active"; when the key is missing the field keeps
   * false.
   */
  @Expose
  @SerializedName("status")
  public boolean active;

  @Expose
  @SerializedName("id")
  private String id;

  /**
   * There is no setter and the field is private, so inside this class only deserialization fills
   * it.
   */
  @Expose
  @SerializedName("status_token")
  private String statusToken;

  public String getStatusToken() {
    return statusToken;
  }

  public String getVendor() {
    return vendor;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public String getDriver() {
    return driver;
  }

  public void setRating(Double rating) {
    this.rating = rating;
  }

  public void setCapacity(Integer capacity) {
    this.capacity = capacity;
  }

  public void setDriver(String driver) {
    this.driver = driver;
  }

  public Integer getCapacity() {
    return capacity;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getModel() {
    return model;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getCategory() {
    return category;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public void setRegistrationNo(String registrationNo) {
    this.registrationNo = registrationNo;
  }

  public String getRegistrationNo() {
    return registrationNo;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public Double getRating() {
    return rating;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public String getId() {
    return id;
  }
}
