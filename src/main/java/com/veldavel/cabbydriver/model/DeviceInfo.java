/*
 * Collects device details to send as JSON under snake_case keys such as "os_version" and
 * "screen_size"; it has setters only, so it is built in code and serialized, not read back.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @Expose
    @SerializedName("os_version")
    private String osVersion;

    @Expose
    @SerializedName("model")
    private String model;

    @Expose
    @SerializedName("brand")
    private String brand;

    /**
     * A field left unset stays null, and Gson omits it from output unless serializeNulls is set.
     */
    @Expose
    @SerializedName("screen_size")
    private String screenSize;

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }
}
