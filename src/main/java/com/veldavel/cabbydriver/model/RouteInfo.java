/*
 * Holds a trip's start and drop address text, read from the JSON keys start_address and
 * drop_address; a Trip keeps one as address and one as location, and the class extends DBFlow's
 * BaseModel.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class RouteInfo extends BaseModel {

  @Expose
  @SerializedName("start_address")
  String startAddress;

  @Expose
  @SerializedName("drop_address")
  String dropAddress;
  /**
   * Transient, so Gson's default exclusion skips it; like requestId it is filled only through its
   * setter, and neither has a getter here.
   */
  transient String address;
  /** Key of the `Address` row: the request id of the trip this route belongs to. */
  transient String requestId;

  public String getStartAddress() {
    return startAddress;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  public String getDropAddress() {
    return dropAddress;
  }

  public void setStartAddress(String startAddress) {
    this.startAddress = startAddress;
  }

  public void setDropAddress(String dropAddress) {
    this.dropAddress = dropAddress;
  }
}
