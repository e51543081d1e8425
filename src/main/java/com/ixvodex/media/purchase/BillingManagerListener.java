/*
 * One callback per outcome: setup finished or failed; a purchase succeeded, was cancelled or
 * failed; the history check ended.
 */
package com.ixvodex.media.purchase;

import com.android.billingclient.api.g;

/** Results of BillingManager, delivered on the main thread. */
public interface BillingManagerListener {
  void billingReady();

  void initError();

  void purchaseOK(g purchase);

  void purchaseCancel();

  void purchaseError();

  void checkHistoryDone();
}
