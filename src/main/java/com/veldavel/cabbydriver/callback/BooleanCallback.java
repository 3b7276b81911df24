/*
 * Single-method listener that receives a boolean result when something changes.
 */
package com.veldavel.cabbydriver.callback;

public interface BooleanCallback {

  void onChanged(boolean result);
}
