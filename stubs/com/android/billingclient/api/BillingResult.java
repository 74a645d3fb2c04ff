/*
 * Stand-in for Play billing (com.android.billingclient), which no registry here serves with a
 * store to talk to: a plain local store with only the members the app calls.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
