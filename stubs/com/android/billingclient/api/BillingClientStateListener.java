// Stand-in for Google Play Billing, which cannot run here: only what GooglePlayBillingPlugin uses.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
