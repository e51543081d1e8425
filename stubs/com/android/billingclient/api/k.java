// Stand-in for the Play Billing Library 1.x (not obtainable here): k is SkuDetailsParams, made by
// k.c() (newBuilder) .a(skus) (setSkusList) .a(type) (setType) .a() (build).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class k {
    final List<String> skus;
    final String type;

    private k(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus = new ArrayList<>();
        private String type;

        public a_2 a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public a_2 a(String type) {
            this.type = type;
            return this;
        }

        public k a() {
            return new k(skus, type);
        }
    }
}
