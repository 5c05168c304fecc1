// Stand-in for Play Billing 1.x's PurchasesUpdatedListener (the served billing library, 4.0+, lacks
// the 1.x API that BillingManager calls).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
