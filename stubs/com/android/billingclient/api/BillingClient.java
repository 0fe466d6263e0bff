// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing): connects at once,
// answers product queries with details for the ids asked, keeps the purchases owned on this device
// until they are consumed, and ends a billing flow unpaid (USER_CANCELED) unless a test has set the
// purchase the user makes (nextPurchase). Answers arrive on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** The price the store lists for a product, in millionths of its currency. */
    public static long priceAmountMicros = 990_000L;
    public static String priceCurrencyCode = "USD";
    /** The purchases this device owns, by product type, until they are consumed. */
    public static final Map<String, List<Purchase>> owned = new HashMap<>();
    /** The purchase the user makes in the next billing flow; null: the user cancels. */
    public static Purchase nextPurchase;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; Play Billing needs it to reach the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without enablePendingPurchases or a listener, where Play Billing throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The setup always succeeds and onBillingServiceDisconnected is never called, unlike Play
     * Billing, where the store connection can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The activity goes unused and no purchase screen is shown, unlike Play Billing, which shows
     * the store's purchase screen over it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        // The purchase carries the account id that the flow set, as the store's does.
        Purchase purchase = nextPurchase == null || params.obfuscatedAccountId == null ? nextPurchase
                : nextPurchase.withAccountId(params.obfuscatedAccountId);
        nextPurchase = null;
        post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                owned(details.productType).add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(priceCurrencyCode));
        // Every id gets details and the same price, even one the store does not list; Play Billing
        // leaves unknown ids out of the result.
        for (QueryProductDetailsParams.Product product : params.productList) {
            boolean inapp = ProductType.INAPP.equals(product.productType);
            list.add(new ProductDetails(product.productId, product.productType,
                    inapp ? new ProductDetails.OneTimePurchaseOfferDetails(format.format(priceAmountMicros / 1e6)) : null,
                    inapp ? null : Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(
                            product.productId + ":base", Collections.emptyList(), new ProductDetails.PricingPhases(
                            Collections.singletonList(new ProductDetails.PricingPhase(priceAmountMicros)))))));
        }
        post(() -> l.onProductDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                ready ? list : Collections.emptyList()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>(owned(params.productType));
        post(() -> l.onQueryPurchasesResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                ready ? list : Collections.emptyList()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        post(() -> {
            boolean removed = false;
            for (List<Purchase> list : owned.values()) {
                removed |= list.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
            }
            l.onConsumeResponse(result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        post(() -> {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            for (List<Purchase> list : owned.values()) {
                for (Purchase p : list) {
                    if (p.getPurchaseToken().equals(params.purchaseToken)) {
                        p.acknowledged = true;
                        code = BillingResponseCode.OK;
                    }
                }
            }
            l.onAcknowledgePurchaseResponse(result(code));
        });
    }

    private static List<Purchase> owned(String productType) {
        return owned.computeIfAbsent(productType, k -> new ArrayList<>());
    }

    private BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : ready ? "Error " + code : "Service not connected.");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
