// Stand-in for Google Play Billing 1.x: a local client that owns nothing and sells nothing (answers unpaid).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponse() {
        }
    }

    public static final class FeatureType {
        public static final String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";

        private FeatureType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // Products marked bought by the test hook below. Empty unless a test fills it.
    private static final Set<String> purchasedForTests = new LinkedHashSet<String>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Only for tests: marks a product as bought. No app code, start script or setting may call this.
    public static void setPurchasedForTests(String sku) {
        synchronized (purchasedForTests) {
            purchasedForTests.add(sku);
        }
    }

    // Only for tests: forgets every product marked by setPurchasedForTests.
    public static void clearPurchasesForTests() {
        synchronized (purchasedForTests) {
            purchasedForTests.clear();
        }
    }

    private static boolean isPurchasedForTests(String sku) {
        synchronized (purchasedForTests) {
            return purchasedForTests.contains(sku);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        if (stateListener != null) {
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        }
    }

    public int isFeatureSupported(String feature) {
        return BillingResponse.OK;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (listener != null) {
            String sku = params.getSku();
            if (sku != null && isPurchasedForTests(sku)) {
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(new Purchase(sku));
                listener.onPurchasesUpdated(BillingResponse.OK, purchases);
            } else {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        synchronized (purchasedForTests) {
            for (String sku : purchasedForTests) {
                purchases.add(new Purchase(sku));
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (responseListener != null) {
            responseListener.onSkuDetailsResponse(BillingResponse.ITEM_UNAVAILABLE, null);
        }
    }
}
