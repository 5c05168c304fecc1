// Stand-in for Play Billing 1.x's BillingClientStateListener (the served billing library, 4.0+,
// lacks the 1.x API that BillingManager calls).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
