/*
 * Listener that receives one RideHistory item for an invoice.
 */
package com.veldavel.cabbydriver.callback;

import com.veldavel.cabbydriver.model.RideHistory;

public interface InvoiceCallback {

  void onInvoiceReceived(RideHistory item);
}
