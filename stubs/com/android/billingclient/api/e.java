// Stand-in for the Play Billing Library 1.x (not obtainable here): e is BillingFlowParams, made by
// e.h() (newBuilder) .a(sku) (setSku) .b(type) (setType) .a() (build).
package com.android.billingclient.api;

public class e {
    final String sku;
    final String type;

    private e(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static a h() {
        return new a();
    }

    public static class a {
        private String sku;
        private String type;

        public a a(String sku) {
            this.sku = sku;
            return this;
        }

        public a b(String type) {
            this.type = type;
            return this;
        }

        public e a() {
            return new e(sku, type);
        }
    }
}
