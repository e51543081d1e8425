// Stand-in for the Play Billing Library 1.x (not obtainable here): g is Purchase, the purchase JSON
// as the store sent it and the store's signature of it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class g {
    private final String originalJson;
    private final String signature;

    public g(String originalJson, String signature) {
        // The Play Billing Library parses the JSON here and throws JSONException on bad input;
        // this stub keeps any string.
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /** getSku: the "productId" of the purchase JSON, "" when it has none. */
    public String a() {
        try {
            return new JSONObject(originalJson).optString("productId");
        } catch (JSONException e) {
            return "";
        }
    }

    /** getOriginalJson. */
    public String c() {
        return originalJson;
    }

    /** getSignature. */
    public String d() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
