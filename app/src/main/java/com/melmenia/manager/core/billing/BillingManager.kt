/*
 * Wraps the Play Billing client to buy one premium in-app item and remember whether it was bought.
 * Construction starts a connection. Once setup reports OK, the query runnable notifies the
 * listener, reads cached in-app purchases and feeds them through onPurchasesUpdated, which
 * rebuilds the SKU list that hasPremiumPurchased checks. Purchase requests go through
 * executeRequest, which connects again first when the client is not ready.
 */
package com.melmenia.manager.core.billing

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlin.math.abs

class BillingManager(private val appContext: Context, private val billingUpdatesListener: BillingUpdatesListener) :
    PurchasesUpdatedListener {
    private val tag = javaClass.simpleName
    private val billingClient: BillingClient = BillingClient.newBuilder(appContext).setListener(this).build()
    /**
     * Holds the SKU strings from the last purchase update, and each update replaces the whole
     * list.
     */
    private val purchasedList = ArrayList<String>()

    private val purchasedQueryRunnable = Runnable {
        // The listener hears that setup finished before purchases are queried, so purchase state
        // may still be empty when it is called.
        billingUpdatesListener.onSetupFinished()
        val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchasesResult != null && purchasesResult.responseCode == BillingClient.BillingResponse.OK) {
            onPurchasesUpdated(purchasesResult.responseCode, purchasesResult.purchasesList)
        }
    }

    /**
     * Init runs after the property initializers above, so billingClient and the query runnable
     * already exist here.
     */
    init {
        // start connection immediately
        startServiceConnection(purchasedQueryRunnable)
    }

    interface BillingUpdatesListener {
        fun onSetupFinished()
        fun onPurchasesUpdated(purchases: ArrayList<Purchase>)
    }

    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                // Only three codes produce a short toast naming the error; DEVELOPER_ERROR is only
                // logged, and any other code shows nothing.
                val message = when (billingResponseCode) {
                    BillingClient.BillingResponse.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
                    BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
                    BillingClient.BillingResponse.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
                    BillingClient.BillingResponse.DEVELOPER_ERROR -> {
                        Log.e(tag, "onBillingSetupFinished: DEVELOPER_ERROR")
                        ""
                    }
                    else -> ""
                }
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
                }
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    executeOnSuccess?.run()
                }
            }

            // Nothing reconnects here; the next executeRequest sees the client is not ready and
            // starts a new connection.
            override fun onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        })
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        // Because the list is cleared first, a non-OK response or a null list leaves no SKUs
        // recorded and the listener is not called.
        purchasedList.clear()
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            purchases.forEach {
                purchasedList.add(it.sku)
            }
            billingUpdatesListener.onPurchasesUpdated(purchases as ArrayList<Purchase>)
        }
    }

    private fun initiatePurchaseFlow(activity: Activity, skuId: String, billingType: String) {
        val purchaseFlowRequest = Runnable {
            val mSkuId = skuId
            val mBillingType = billingType

            val flowParams = BillingFlowParams.newBuilder()
                .setSku(mSkuId)
                .setType(mBillingType)
                .setOldSkus(null)
                .build()
            billingClient.launchBillingFlow(activity, flowParams)
        }
        executeRequest(purchaseFlowRequest)
    }

    private fun executeRequest(executor: Runnable) {
        // When the client is not ready, the request becomes the success callback of a new
        // connection, so it runs only if that setup returns OK.
        if (billingClient.isReady) {
            executor.run()
        } else {
            startServiceConnection(executor)
        }
    }

    fun closeConnection() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Either of the two SKU strings in the last update counts as premium.
     */
    fun hasPremiumPurchased(): Boolean {
        return purchasedList.contains(getPremiumSku()) || purchasedList.contains("manager_premium")
    }

    companion object {

        private const val premiumSku = "manager_premium_2"
        private const val testSku = "android.test.purchased"
        fun getPremiumSku(): String = premiumSku

        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
         */
        fun getTrialPeriod(): Long = 24 * 60 * 60 * 1000L
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun hasFreeTrial(): Boolean {
        val packageInfo = appContext.packageManager.getPackageInfo("com.melmenia.manager.core", 0)
        val firstInstall = packageInfo.firstInstallTime
        val lastUpdate = packageInfo.lastUpdateTime

        // Example: an install 3 hours ago gives 10,800,000 < 86,400,000, so the result is true;
        // abs also measures a clock set before the install time by its distance.
        return abs(System.currentTimeMillis() - firstInstall) < getTrialPeriod()
    }

    fun initiatePremiumPurchase(activity: Activity?) {
        // A null activity is ignored, because the billing flow needs one to launch.
        if (activity != null) initiatePurchaseFlow(activity, getPremiumSku(), BillingClient.SkuType.INAPP)
    }
}
