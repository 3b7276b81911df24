/*
 * Gson holder for a response carrying one invoice string, which is read only through getInvoice.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Invoice {

    @SerializedName("invoice")
    @Expose
    private String invoice;

    public String getInvoice() {
        return invoice;
    }
}
