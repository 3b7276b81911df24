package com.veldavel.cabbydriver.model;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

public class RouteInfo extends com.raizlabs.android.dbflow.f.a_2 {

  @a_2
  @c_2(a = "start_address")
  String startAddress;

  @a_2
  @c_2(a = "drop_address")
  String dropAddress;
  /**
   * Transient and without a getter, so default Java serialization skips it and nothing here reads
   * it back.
   */
  transient String address;

  public String getStartAddress() {
    return startAddress;
  }

  public void setAddress(String address) {
    this.address = address;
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
