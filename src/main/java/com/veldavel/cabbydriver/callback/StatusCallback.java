/*
 * Listener reporting outcomes: status with message, status pair with extra object, or message.
 */
package com.veldavel.cabbydriver.callback;

public interface StatusCallback {

  void onStatus(boolean status, String message);

  void onStatus(boolean success, boolean applyStatus, Object extra);

  void onMessage(String extra);
}
