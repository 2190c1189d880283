/*
 * Checks the GooglePlayBilling plugin against the in-memory billing client. Each test resets its
 * process-wide store, offers two packs, then starts a fresh page and drives product listing,
 * purchase, query and consume calls through the bridge. A purchase only succeeds after
 * payNextPurchaseForTest, so the same launch call can show both the cancelled and the paid path.
 */
package es.obvitra.valgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingPluginTest {
    private WebPage page;

    @Before
    public void setUp() {
        // The store is static, so without this reset, products and purchases from an earlier test
        // would still be there; filling it before new WebPage() means the plugin finds the packs
        // from its first call.
        BillingClient.resetForTest();
        BillingClient.addProductForTest("jurdos_100", "100 jurdos", "Paquete pequeño", "0,99 €");
        BillingClient.addProductForTest("jurdos_5000", "5000 jurdos", "Paquete grande", "29,99 €");
        page = new WebPage();
    }

    @Test
    public void getProductsListsTheOfferedPacksWithTheirCredits() throws Exception {
        JSONArray products = page.resolved("GooglePlayBilling", "getProducts", "{}").getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals("jurdos_100", products.getJSONObject(0).getString("productId"));
        assertEquals(100, products.getJSONObject(0).getInt("credits"));
        assertEquals("0,99 €", products.getJSONObject(0).getString("formattedPrice"));
        assertEquals(5000, products.getJSONObject(1).getInt("credits"));
        assertEquals("29,99 €", products.getJSONObject(1).getString("formattedPrice"));
    }

    @Test
    public void aPaidPurchaseIsListedUntilItIsConsumed() throws Exception {
        // No payment was allowed, so the client reports USER_CANCELED and the plugin resolves with
        // cancelled true and an empty list rather than rejecting.
        JSONObject unpaid = page.resolved("GooglePlayBilling", "launchPurchase", "{\"productId\":\"jurdos_100\"}");
        assertTrue(unpaid.getBoolean("cancelled"));
        assertEquals(0, unpaid.getJSONArray("purchases").length());

        BillingClient.payNextPurchaseForTest();
        JSONObject paid = page.resolved("GooglePlayBilling", "launchPurchase", "{\"productId\":\"jurdos_5000\"}");
        assertFalse(paid.getBoolean("cancelled"));
        JSONObject purchase = paid.getJSONArray("purchases").getJSONObject(0);
        assertEquals("jurdos_5000", purchase.getString("productId"));

        JSONArray owned = page.resolved("GooglePlayBilling", "queryPurchases", "{}").getJSONArray("purchases");
        // The queried purchase must serialize exactly like the one returned by the launch, so both
        // paths build the same JSON fields.
        assertEquals(purchase.toString(), owned.getJSONObject(0).toString());

        String token = purchase.getString("purchaseToken");
        assertTrue(page.resolved("GooglePlayBilling", "consumePurchase", "{\"purchaseToken\":\"" + token + "\"}")
                .getBoolean("consumed"));
        assertEquals(0, page.resolved("GooglePlayBilling", "queryPurchases", "{}").getJSONArray("purchases").length());
    }

    @Test
    public void rejectsUnknownProductsAndTokens() throws Exception {
        assertEquals("El producto de Google Play no está disponible.",
                page.rejected("GooglePlayBilling", "launchPurchase", "{\"productId\":\"jurdos_42\"}"));
        assertEquals("El token de compra no es válido.",
                page.rejected("GooglePlayBilling", "consumePurchase", "{\"purchaseToken\":\"\"}"));
        // Code 8 is ITEM_NOT_OWNED, which the billing client answers when no stored purchase has
        // the token.
        assertEquals("Google Play no pudo completar la compra. Código: 8",
                page.rejected("GooglePlayBilling", "consumePurchase", "{\"purchaseToken\":\"desconocido\"}"));
    }
}
