// Stand-in for Google Play Billing, which cannot run here: only what GooglePlayBillingPlugin uses.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
