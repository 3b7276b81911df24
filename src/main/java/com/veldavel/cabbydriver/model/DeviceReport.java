/*
 * Wraps a DeviceInfo under the "device_details" key, so the device fields sit one level down in
 * the JSON.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceReport {

    @Expose
    @SerializedName("device_details")
    private DeviceInfo deviceDetails;

    public void setDeviceDetails(DeviceInfo deviceDetails) {
        this.deviceDetails = deviceDetails;
    }
}
