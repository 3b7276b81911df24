/*
 * Listener with one method for a received Driver and one for error text.
 */
package com.veldavel.cabbydriver.callback;

import com.veldavel.cabbydriver.model.Driver;

public interface VehicleCallback {

  void onVehicleReceived(Driver dr);

  void onError(String error);

}
