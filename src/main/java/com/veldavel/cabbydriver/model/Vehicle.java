package com.veldavel.cabbydriver.model;

public class Vehicle
  extends com.raizlabs.android.dbflow.f.a_2 {
  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "vendor")
  private String vendor;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "driver")
  private String driver;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "capacity")
  private Integer capacity;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "model")
  private String model;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "category")
  private String category;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "description")
  private String description;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "registration_no")
  private String registrationNo;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "rating")
  private Double rating;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "createdAt")
  private String createdAt;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "updatedAt")
  private String updatedAt;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "status")
  public boolean active;

  @com.google.a.a.a_2
  @com.google.a.a.c_2(a = "id")
  private String id;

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
