// Stand-in for Google Play Billing, which cannot run here: only what GooglePlayBillingPlugin uses.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
