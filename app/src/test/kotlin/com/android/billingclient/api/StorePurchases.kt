package com.android.billingclient.api

import android.content.Context

/** Test code alone makes the billing stand-in hold purchases; the app can't reach this. */
fun storeHolds(context: Context, purchases: List<Purchase>) = BillingClient.setTestPurchases(context, purchases)
