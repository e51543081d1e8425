// Stand-in for the Play Billing Library 1.x (not obtainable here): j is SkuDetails.
package com.android.billingclient.api;

public class j {
    private final String sku;
    private final String price;

    j(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** getSku. */
    public String a() {
        return sku;
    }

    /** getPrice. */
    public String b() {
        return price;
    }
}
