/*
 * Single-method listener handed an Android Intent by whoever invokes it.
 */
package com.veldavel.cabbydriver.callback;

import android.content.Intent;

public interface IntentCallback {

    void onIntent(Intent intent);
}
