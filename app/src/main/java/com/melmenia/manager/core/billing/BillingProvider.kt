/*
 * Contract for a host that exposes a BillingManager, starts purchases and reports purchase state.
 */
package com.melmenia.manager.core.billing

interface BillingProvider {
    fun getBillingManager(): BillingManager?

    fun initiatePurchase()

    fun hasPurchased(): Boolean
}
