// Stand-in for Google Play Billing, which cannot run here: only what GooglePlayBillingPlugin uses.
// One in-memory store serves the whole process. It starts with an empty catalogue and no
// purchases, and every purchase goes unpaid unless a test's own call lets the next one be paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {
    private static final int PURCHASED = 1;
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean nextPurchasePaid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Test-only: adds a product with one one-time offer to the catalogue. */
    public static void addProductForTest(String productId, String name, String description, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, name, description,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, UUID.randomUUID().toString())));
    }

    /** Test-only: lets the next launched purchase be paid. */
    public static void payNextPurchaseForTest() {
        nextPurchasePaid = true;
    }

    /** Test-only: empties the catalogue and the purchases. */
    public static void resetForTest() {
        catalogue.clear();
        purchases.clear();
        nextPurchasePaid = false;
    }

    /**
     * Unlike the real library, where newBuilder returns a separate Builder whose build() creates
     * the client, this stub returns the client itself and ignores the context; build() just hands
     * it back.
     */
    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    public BillingClient enableAutoServiceReconnection() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    // Like Play, every answer comes on the main thread, where all store state is touched.
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK here with no Play service to reach, and nothing ever calls
        // onBillingServiceDisconnected.
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        mainHandler.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = catalogue.get(product.productId);
                if (details != null) found.add(details);
            }
            responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                    new QueryProductDetailsResult(found));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases)));
    }

    /**
     * Unlike Play, no purchase screen is shown: the outcome depends only on the test flag, and an
     * unpaid flow reports USER_CANCELED with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> {
            if (!nextPurchasePaid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            nextPurchasePaid = false;
            List<String> products = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
                products.add(item.productDetails.getProductId());
            }
            Purchase purchase = new Purchase(products, UUID.randomUUID().toString(), PURCHASED);
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        mainHandler.post(() -> {
            boolean consumed = purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
            responseListener.onConsumeResponse(new BillingResult(consumed
                    ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        });
    }
}
