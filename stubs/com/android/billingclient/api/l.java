// Stand-in for the Play Billing Library 1.x (not obtainable here): l is SkuDetailsResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void onSkuDetailsResponse(int responseCode, List<j> skuDetailsList);
}
