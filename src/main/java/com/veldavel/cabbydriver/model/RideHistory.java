/*
 * Pairs an overview, read into Invoice, with the list of past rides under the key history; it has
 * getters only.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RideHistory {

    @SerializedName("overview")
    @Expose
    private Invoice overview;
    @SerializedName("history")
    @Expose
    private List<Ride> history = null;

    public Invoice getOverview() {
        return overview;
    }

    public List<Ride> getHistory() {
        return history;
    }

}
