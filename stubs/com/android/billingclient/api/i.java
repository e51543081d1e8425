// Stand-in for the Play Billing Library 1.x (not obtainable here): i is PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface i {
    void onPurchasesUpdated(int responseCode, List<g> purchases);
}
