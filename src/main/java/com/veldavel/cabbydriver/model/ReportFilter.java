/*
 * Holds a report type and a from/to date range as plain strings, which Gson reads and writes under
 * the keys type, fromDate and toDate.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportFilter {
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * The dates are stored as given, with no format check. Their JSON keys are camelCase, unlike
     * the snake_case keys of the other models.
     */
    @SerializedName("fromDate")
    @Expose
    private String fromDate;
    @SerializedName("toDate")
    @Expose
    private String toDate;

 
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    
    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

   
    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }


}
