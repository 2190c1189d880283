/*
 * Exposes the four credit packs to the web layer: it lists them with prices, starts a purchase,
 * lists owned purchases and consumes a purchase token. Every entry point goes through
 * withBillingClient, which runs the action at once when the client is ready; otherwise it queues
 * the action and starts a single connection, whose setup callback runs the queue or rejects every
 * queued call. A purchase spans two callbacks: queryProductForPurchase saves the call in
 * pendingPurchaseCall and opens the Play flow, and onPurchasesUpdated later resolves and releases
 * that saved call. PRODUCT_IDS limits both what is requested and what is reported.
 */
package es.obvitra.valgame;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Consulta, compra y consume los paquetes de créditos a través de Google Play Billing.
@CapacitorPlugin(name = "GooglePlayBilling")
public class GooglePlayBillingPlugin extends Plugin implements PurchasesUpdatedListener {
    /**
     * Every query uses the one-time in-app product type.
     */
    private static final String PRODUCT_TYPE = BillingClient.ProductType.INAPP;
    /**
     * Allowed IDs: launchPurchase rejects anything else, queryProducts asks for exactly these, and
     * purchasesToJson drops purchases that contain none of them.
     */
    private static final List<String> PRODUCT_IDS = Arrays.asList(
            "jurdos_100",
            "jurdos_500",
            "jurdos_1000",
            "jurdos_5000"
    );

    private BillingClient billingClient;
    /**
     * True from startConnection until setup finishes or the service disconnects, so a second
     * startConnection is not issued while one is in progress.
     */
    private boolean connecting;
    /**
     * Holds the call for the purchase flow in progress, kept alive by saveCall, until
     * onPurchasesUpdated or a failed launch clears it.
     */
    private PluginCall pendingPurchaseCall;
    /**
     * Calls that arrived while the client was not ready; onBillingSetupFinished empties it.
     */
    private final List<PendingRequest> pendingRequests = new ArrayList<>();

    @Override
    public void load() {
        // Connecting here at load means later plugin calls usually find the client ready and skip
        // the queue.
        billingClient = BillingClient.newBuilder(getContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .build();
        connectIfNeeded();
    }

    @PluginMethod
    public void getProducts(PluginCall call) {
        withBillingClient(call, this::queryProducts);
    }

    @PluginMethod
    public void queryPurchases(PluginCall call) {
        withBillingClient(call, this::queryOwnedPurchases);
    }

    @PluginMethod
    public void launchPurchase(PluginCall call) {
        String productId = call.getString("productId");
        // contains(null) is false, so a missing productId is rejected here as well.
        if (!PRODUCT_IDS.contains(productId)) {
            call.reject("El producto de Google Play no está disponible.");
            return;
        }
        // The lambda captures productId because the action may only run later, after the
        // connection is set up.
        withBillingClient(call, billingCall -> queryProductForPurchase(billingCall, productId));
    }

    @PluginMethod
    public void consumePurchase(PluginCall call) {
        String purchaseToken = call.getString("purchaseToken");
        // Null, empty and tokens longer than 4096 characters are rejected before any billing
        // request is made.
        if (purchaseToken == null || purchaseToken.isEmpty() || purchaseToken.length() > 4096) {
            call.reject("El token de compra no es válido.");
            return;
        }

        withBillingClient(call, billingCall -> {
            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            // The call resolves with consumed true only when Play answers OK; any other code
            // rejects it with that code.
            billingClient.consumeAsync(params, (billingResult, consumedPurchaseToken) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    billingCall.reject("Google Play no pudo completar la compra. Código: " + billingResult.getResponseCode());
                    return;
                }
                billingCall.resolve(new JSObject().put("consumed", true));
            });
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Updates that arrive with no saved call are ignored; the field is cleared before
        // resolving, so a later update cannot settle the same call twice.
        PluginCall call = pendingPurchaseCall;
        if (call == null) return;
        pendingPurchaseCall = null;

        // A cancellation resolves rather than rejects, with cancelled true and an empty list; each
        // exit below also releases the saved call.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            call.resolve(new JSObject()
                    .put("cancelled", true)
                    .put("purchases", new JSArray()));
            call.release(getBridge());
            return;
        }

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            call.reject("Google Play no pudo completar la compra. Código: " + billingResult.getResponseCode());
            call.release(getBridge());
            return;
        }

        // A null purchase list still resolves, with an empty array from purchasesToJson.
        call.resolve(new JSObject()
                .put("cancelled", false)
                .put("purchases", purchasesToJson(purchases)));
        call.release(getBridge());
    }

    private void queryProducts(PluginCall call) {
        // One entry per allowed ID, so all four packs are fetched in a single request.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : PRODUCT_IDS) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(PRODUCT_TYPE)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, result) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                call.reject("No se pudieron consultar los paquetes de Google Play. Código: "
                        + billingResult.getResponseCode());
                return;
            }

            JSArray productArray = new JSArray();
            for (ProductDetails details : result.getProductDetailsList()) {
                ProductDetails.OneTimePurchaseOfferDetails offer = firstOffer(details);
                // Products without a one-time offer are skipped, so the resolved list can be
                // shorter than PRODUCT_IDS.
                if (offer == null) continue;
                productArray.put(new JSObject()
                        .put("productId", details.getProductId())
                        .put("credits", creditsForProduct(details.getProductId()))
                        .put("title", details.getName())
                        .put("description", details.getDescription())
                        .put("formattedPrice", offer.getFormattedPrice()));
            }
            call.resolve(new JSObject().put("products", productArray));
        });
    }

    private void queryProductForPurchase(PluginCall call, String productId) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(PRODUCT_TYPE)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Arrays.asList(product))
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, result) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                call.reject("No se pudo consultar el producto de Google Play. Código: "
                        + billingResult.getResponseCode());
                return;
            }

            ProductDetails details = null;
            // The result is matched by ID instead of taking its first entry.
            for (ProductDetails item : result.getProductDetailsList()) {
                if (productId.equals(item.getProductId())) {
                    details = item;
                    break;
                }
            }
            ProductDetails.OneTimePurchaseOfferDetails offer = details == null ? null : firstOffer(details);
            Activity activity = getActivity();
            // If any piece is missing, the call is rejected before the flow starts, and
            // pendingPurchaseCall is left as it was.
            if (details == null || offer == null || activity == null) {
                call.reject("El producto no está disponible para esta cuenta de Google Play.");
                return;
            }

            BillingFlowParams.ProductDetailsParams productParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .setOfferToken(offer.getOfferToken())
                            .build();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Arrays.asList(productParams))
                    .build();

            // Stored and saved before launchBillingFlow so that onPurchasesUpdated can find the
            // call after this callback returns.
            pendingPurchaseCall = call;
            getBridge().saveCall(call);
            BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
            // If the flow does not open, the pending state is undone so that no later update tries
            // to resolve this already rejected call.
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                pendingPurchaseCall = null;
                call.reject("Google Play no pudo abrir el pago. Código: " + launchResult.getResponseCode());
                call.release(getBridge());
            }
        });
    }

    private void queryOwnedPurchases(PluginCall call) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(PRODUCT_TYPE)
                .build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                call.reject("No se pudieron sincronizar las compras de Google Play. Código: "
                        + billingResult.getResponseCode());
                return;
            }
            call.resolve(new JSObject().put("purchases", purchasesToJson(purchases)));
        });
    }

    /**
     * A null list gives an empty array. Each purchase is reported under its first product that is
     * in PRODUCT_IDS, and the rest are skipped; for example, products ["x", "jurdos_500"] report
     * productId "jurdos_500".
     */
    private JSArray purchasesToJson(List<Purchase> purchases) {
        JSArray result = new JSArray();
        if (purchases == null) return result;
        for (Purchase purchase : purchases) {
            String productId = null;
            for (String candidate : purchase.getProducts()) {
                if (PRODUCT_IDS.contains(candidate)) {
                    productId = candidate;
                    break;
                }
            }
            if (productId == null) continue;
            result.put(new JSObject()
                    .put("productId", productId)
                    .put("purchaseToken", purchase.getPurchaseToken())
                    .put("purchaseState", purchase.getPurchaseState())
                    .put("acknowledged", purchase.isAcknowledged()));
        }
        return result;
    }

    /**
     * Prefers the first entry of the offer list and falls back to the single-offer getter when the
     * list is null or empty; the result can still be null.
     */
    private ProductDetails.OneTimePurchaseOfferDetails firstOffer(ProductDetails details) {
        List<ProductDetails.OneTimePurchaseOfferDetails> offers = details.getOneTimePurchaseOfferDetailsList();
        if (offers != null && !offers.isEmpty()) return offers.get(0);
        return details.getOneTimePurchaseOfferDetails();
    }

    /**
     * Maps an allowed ID to its credit count, for example "jurdos_1000" to 1000; any other ID
     * gives 0.
     */
    private int creditsForProduct(String productId) {
        switch (productId) {
            case "jurdos_100":
                return 100;
            case "jurdos_500":
                return 500;
            case "jurdos_1000":
                return 1000;
            case "jurdos_5000":
                return 5000;
            default:
                return 0;
        }
    }

    /**
     * A ready client runs the action synchronously; otherwise the call is queued and a connection
     * started. A null client means load has not run, so the call is rejected.
     */
    private void withBillingClient(PluginCall call, BillingAction action) {
        if (billingClient == null) {
            call.reject("Google Play Billing no está inicializado.");
            return;
        }
        if (billingClient.isReady()) {
            action.run(call);
            return;
        }
        pendingRequests.add(new PendingRequest(call, action));
        connectIfNeeded();
    }

    private void connectIfNeeded() {
        // Returns early if the client is ready or a connection is already starting, so several
        // queued requests share one attempt.
        if (billingClient == null || billingClient.isReady() || connecting) return;
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connecting = false;
                // Taking a copy and clearing first sends requests added while the loop runs to a
                // fresh queue instead of the list being iterated.
                List<PendingRequest> queued = new ArrayList<>(pendingRequests);
                pendingRequests.clear();
                // On failure each queued call is rejected with the response code; none of them is
                // retried.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    for (PendingRequest request : queued) {
                        request.call.reject("No se pudo conectar con Google Play. Código: "
                                + billingResult.getResponseCode());
                    }
                    return;
                }
                for (PendingRequest request : queued) {
                    request.action.run(request.call);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is reset; a later withBillingClient call starts the next
                // connection attempt.
                connecting = false;
            }
        });
    }

    /**
     * Deferred billing work, given the call it must settle.
     */
    private interface BillingAction {
        void run(PluginCall call);
    }

    /**
     * Pairs a waiting call with the action to run once the client connects.
     */
    private static final class PendingRequest {
        private final PluginCall call;
        private final BillingAction action;

        private PendingRequest(PluginCall call, BillingAction action) {
            this.call = call;
            this.action = action;
        }
    }
}
