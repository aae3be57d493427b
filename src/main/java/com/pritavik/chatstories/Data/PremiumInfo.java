/*
 * Describes whether a story, or the whole game, is sold as an in-app purchase, and checks, prices
 * and buys it through a single Play Billing client. get reads a "premium" section from the game
 * resource when story_path is null, or from the story's "/info" resource otherwise. The game-level
 * read also caches the all-stories product id in a static field that isUnlocked relies on. The
 * nested Billing singleton owns the BillingClient, tracks connection state through its callbacks
 * and forwards purchase and price results to a PremiumListener.
 */
package com.pritavik.chatstories.Data;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PremiumInfo {
    private boolean is_premium;
    private String product_id;
    private int messages_in_preview;
    private String story_path;

    /**
     * Filled only by get(context, null) when the game resource has a premium section; it stays
     * null until then.
     */
    private static String cached_all_stories_product_id = null;

    /**
     * Billing singleton; its static client and connected flag are shared by every PremiumInfo.
     */
    private static class Billing implements PurchasesUpdatedListener, BillingClientStateListener {

        private static Billing billing = null;
        private static BillingClient client = null;
        /**
         * Set to true by onBillingSetupFinished with OK and to false on disconnect; reconnect
         * starts a connection only while it is false.
         */
        private static boolean connected;
        /**
         * Holds the listener of the latest purchaseIt call that launched a flow; each such call
         * replaces it, and onPurchasesUpdated reports to it.
         */
        private PremiumListener purchase_listener;
        private Logger logger = new Logger("billing");

        /**
         * Lazily creates the singleton, builds the client with this instance as purchase listener
         * and starts the first connection. Later calls return the same instance without
         * reconnecting and ignore the new context.
         */
        static Billing getInstance(Context context) {
            if (billing == null) {
                billing = new Billing();
                client = BillingClient.newBuilder(context).setListener(billing).build();
                connected = false;
                reconnect();
            }
            return billing;
        }

        private static void reconnect() {
            if (!connected) client.startConnection(billing);
        }

        @Override
        public void onPurchasesUpdated(int response_code, @Nullable List<Purchase> purchases) {
            // Only OK counts as success; any other code, including a user cancel, reaches onError
            // on the listener.
            if (response_code == BillingClient.BillingResponse.OK) {
                logger.dlog("onPurchasesUpdated: OK");

                for (Purchase purchase : purchases) {
                    Billing.this.logger.wlog("Product id: " + purchase.getSku());
                }
            } else {
                logger.elog("onPurchasesUpdated: error " + response_code);
            }

            // Results that arrive before any purchaseIt call has set a listener are only logged.
            if (purchase_listener != null) {
                if (response_code == BillingClient.BillingResponse.OK)
                    purchase_listener.onPurchaseCompleted();
                else {
                    purchase_listener.onError();
                }
            }
        }

        @Override
        public void onBillingSetupFinished(int response_code) {
            logger.dlog("setup finished.");
            if (response_code == BillingClient.BillingResponse.OK) {
                logger.dlog("connected.");
                connected = true;
            } else {
                logger.dlog("error: " + response_code);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            logger.dlog("disconnected.");
            connected = false;
        }

        private void checkSupported() {
       }

        /**
         * The listener is stored only when the flow launches. If the feature check fails, onError
         * is called directly and the stored listener is left unchanged.
         */
        void purchaseIt(Activity activity, String product_id, PremiumListener purchase_listener) {
            int feature = client.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
            boolean supported = (feature == BillingClient.BillingResponse.OK);
            if (!supported) {
                logger.elog("not supported: feature == " + feature);
                purchase_listener.onError();
            } else {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(product_id)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();

                this.purchase_listener = purchase_listener;
                client.launchBillingFlow(activity, flowParams);
            }
        }

        boolean isPurchased(String product_id) {
            // A non-OK response is treated the same as not purchased.
            Purchase.PurchasesResult result =  client.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
                for (Purchase p : result.getPurchasesList()) {
                    if (p.getSku().equals(product_id)) {
                        return true;
                    }
                }
            }
            return false;
        }


        /**
         * Runs asynchronously. onData is called once per returned SKU with its formatted price, so
         * a single id yields at most one call. A non-OK code or a null list gives onError.
         */
        void updateDetails(String product_id, PremiumListener listener) {
            List<String> skuList = new ArrayList<> ();
            skuList.add(product_id);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            client.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int response_code, List<SkuDetails> skuDetailsList) {
                    if (response_code == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            listener.onData(price);
                            Billing.this.logger.wlog("Details: " + sku + " price: " + price);
                        }
                    } else {
                        listener.onError();
                    }
                }
            });
        }
    }

    /**
     * Loads the static all-stories id by running the game-level lookup; the returned instance is
     * discarded.
     */
    private void checkAllStoriesSKU(Context context) {
        if (cached_all_stories_product_id == null) {
            PremiumInfo.get(context, null);
        }
    }
    public boolean isPremium() {
        return is_premium;
    }

    /**
     * Free items are always unlocked. Premium ones count as unlocked if either the all-stories
     * product or this item's own product is among the purchases.
     */
    public boolean isUnlocked(Context context) {
        if (isPremium()) {
            checkAllStoriesSKU(context);
            if (Billing.getInstance(context).isPurchased(cached_all_stories_product_id))
                return true;
            if (Billing.getInstance(context).isPurchased(product_id))
                return true;
            return false;
        } else
            return true;
    }

    public int getPreviewCount() {
        return messages_in_preview;
    }

    private PremiumInfo(String story_path, boolean is_premium, int messages_in_preview, String product_id) {
        this.story_path = story_path;
        this.is_premium = is_premium;
        this.messages_in_preview = messages_in_preview;
        this.product_id = product_id;
    }
    /**
     * Falls back to a non-premium instance when IAP is off, when the resource has no premium
     * section, or when reading throws; in the last case the error is first shown through
     * BlockerError. The game-level instance has a preview count of zero and uses the all-stories
     * id as its product id.
     */
    public static PremiumInfo get(Context context, @Nullable String story_path) {
        // With IAP off, the product id is an empty string, not null.
        if (! GameUtils.isIAP(context)) {
            return new PremiumInfo(null, false, 0, "");
        }
        try {
            if (story_path == null) {
                    AccessObject ao = new AccessObject(context, new ResourceIDBuilder().game());
                    if (ao.contains("premium")) {
                        AccessObject p = ao.get("premium");
                        cached_all_stories_product_id = p.getString("all_stories_product_id");
                        return new PremiumInfo(null, p.getBoolean("is_premium"),  0, cached_all_stories_product_id);
                    }

            }

            AccessObject ao = new AccessObject(context, new ResourceIDBuilder().path(story_path + "/info"));
            if (ao.contains("premium")) {
                AccessObject p = ao.get("premium");
                return new PremiumInfo(story_path, p.getBoolean("is_premium"),  p.getInt("messages_in_preview"), p.getString("product_id") );
            }

        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
        }
        // Reached when no premium section exists or reading failed; the product id here is null.
        return new PremiumInfo(story_path, false, 0, null);
    }

    public void priceThis(Context context, PremiumListener listener) {
        Billing.getInstance(context).updateDetails(product_id, listener);
    }

    /**
     * Looks up the game-level info on each call, which also refreshes the cached all-stories id,
     * then prices its product id.
     */
    public static void priceAll(Context context, PremiumListener listener) {
        Billing.getInstance(context).updateDetails(get(context, null).product_id, listener);
    }

    public void purchaseIt(Activity activity, PremiumListener listener) {
        Billing.getInstance(activity).purchaseIt(activity, product_id, listener);
    }

    /**
     * Same as purchaseIt, but for the game-level product id read freshly through get.
     */
    public void purchaseAll(Activity activity, PremiumListener listener) {
        Billing.getInstance(activity).purchaseIt(activity, PremiumInfo.get(activity, null).product_id, listener);
    }
}
