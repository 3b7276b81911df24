/*
 * Wraps the list of nearby drivers found under the JSON key data; getData returns null when that
 * key is missing.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NearbyDriversResponse {
    @SerializedName("data")
    @Expose
    private List<NearbyDriver> data = null;

    public List<NearbyDriver> getData() {
        return data;
    }
}
