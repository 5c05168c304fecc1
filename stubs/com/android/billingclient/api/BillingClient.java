// Stand-in for Play Billing 1.x's BillingClient (the served billing library, 4.0+, lacks the 1.x
// API that BillingManager calls — BillingResponse, SkuType, setSku — and billing needs the Play
// Store). It answers unpaid: the connection is set up OK (on the main looper, as the real one
// answers), queryPurchases returns OK with an empty ArrayList, and launchBillingFlow reports no
// purchase (USER_CANCELED). Only test code may make it report a purchase: setTestPurchases is
// package-private, called from the tests' StorePurchases in this package, and kept for the running
// Application only.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static Object testOwner;
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static Object key(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }

    /** For tests only: the purchases the store holds for this Application. */
    static synchronized void setTestPurchases(Context context, List<Purchase> purchases) {
        testOwner = key(context);
        testPurchases.clear();
        testPurchases.addAll(purchases);
    }

    private static synchronized ArrayList<Purchase> purchases(Context context) {
        return key(context) == testOwner ? new ArrayList<>(testPurchases) : new ArrayList<>();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases(context));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        ArrayList<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchases(context)) {
            if (purchase.getSku().equals(params.getSku())) {
                bought.add(purchase);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bought.isEmpty()) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            } else {
                listener.onPurchasesUpdated(BillingResponse.OK, bought);
            }
        });
        return BillingResponse.OK;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
