// Stand-in for the Play Billing Library 1.x (not obtainable here): h is
// PurchaseHistoryResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface h {
    void onPurchaseHistoryResponse(int responseCode, List<g> purchasesList);
}
