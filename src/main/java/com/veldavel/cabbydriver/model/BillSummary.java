/*
 * Holds the total bill amount read from the JSON key total_bill, which stays 0.0 when the key is
 * absent.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillSummary {

    @Expose
    @SerializedName("total_bill")
    private double totalBill;

    public double getTotalBill() {
        return totalBill;
    }
}
