/*
 * Listener receiving a NearbyDriversResponse through its one onNotice method.
 */
package com.veldavel.cabbydriver.callback;

import com.veldavel.cabbydriver.model.NearbyDriversResponse;

public interface NoticeCallback {

  void onNotice(NearbyDriversResponse n);
}
