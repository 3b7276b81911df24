package com.veldavel.cabbydriver.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Database model that holds configuration values stored in the app.
 */
public class Config extends BaseModel {
    /**
     * Every new Config starts with id 0. Because the table replaces on key conflict, saving
     * overwrites that single row.
     */
    int id = 0;

    int minTripResponseTime;

    /**
     * Set from the UPDATE_CONFIG push message; ConfigTableAdapter reads it through package access.
     */
    int loginSmsTime;

    /**
     * Returns the minimum trip response time.
     */
    public int getMinTripResponseTime() {
        return minTripResponseTime;
    }

    public void setMinTripResponseTime(int minTripResponseTime) {
        this.minTripResponseTime = minTripResponseTime;
    }

    public void setLoginSmsTime(int loginSmsTime) {
        this.loginSmsTime = loginSmsTime;
    }
}
