/*
 * Stand-in for Play billing (com.android.billingclient), which no registry here serves with a
 * store to talk to: a plain local store with only the members the app calls.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku, price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
