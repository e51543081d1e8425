// Stand-in for the Play Billing Library 1.x (not obtainable here): d is BillingClientStateListener.
package com.android.billingclient.api;

public interface d {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
