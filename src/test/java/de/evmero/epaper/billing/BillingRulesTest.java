/*
 * Tests how products are indexed for billing and how a composite connector combines several
 * connectors. ProductMapping is built from EPapers made by the builder. CompositeBillingConnector
 * is built over FakeConnector instances whose answers come from maps the test fills and whose
 * write calls are logged for comparison.
 */
package de.evmero.epaper.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.evmero.epaper.config.EPaper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    /**
     * Builds an EPaper with just the fields the mapping reads; the builder keeps the object it
     * fills in its epaper field.
     */
    private static EPaper paper(String ident, boolean mustPurchase, String sku, String broker) {
        return EPaper.getEPaperBuilder().setIdent(ident).setMustPurchase(mustPurchase)
                .setStoreProductId(sku).setIssueBrokerIdentifier(broker).epaper;
    }

    /** Answers from fixed maps and records what it was told. */
    private static final class FakeConnector extends AbstractBillingConnector {
        /**
         * Product ids that hasPurchase reports as bought.
         */
        final HashSet<String> purchases = new HashSet<>();
        final HashMap<String, BillingProduct> products = new HashMap<>();
        /**
         * Log of the forwarded record and consume calls, in the order they arrived, as "record id
         * token" and "consume id".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void recordPurchase(String productId, String purchaseToken) {
            calls.add("record " + productId + " " + purchaseToken);
        }

        @Override
        public boolean hasPurchase(String productId) {
            return purchases.contains(productId);
        }

        @Override
        public void consumePurchase(String productId) {
            calls.add("consume " + productId);
        }

        @Override
        public BillingProduct findProductInfo(String productId) {
            return products.get(productId);
        }
    }

    @Test
    public void mappingIndexesOnlyMustPurchasePapersWithIds() {
        // Four papers, each differing in one field: a has everything, b an empty SKU, c an empty
        // broker id, d is not must-purchase.
        ProductMapping mapping = new ProductMapping(new EPaper[] {
                paper("a", true, "sku_a", "B-A"),
                paper("b", true, "", "B-B"),
                paper("c", true, "sku_c", ""),
                paper("d", false, "sku_d", "B-D")});
        // SKUs come from must-purchase papers with a non-empty store id, so sku_c is included even
        // though its broker id is empty, while b's empty SKU and d's paper are left out.
        assertEquals(new HashSet<>(Arrays.asList("sku_a", "sku_c")), new HashSet<>(mapping.getSkus()));
        // Product ids are the idents of must-purchase papers with a broker id: a and b, not c
        // (empty broker id) or d (not must-purchase).
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(mapping.getProductIds()));
        assertEquals("a", mapping.getProductIdForSku("sku_a"));
        // sku_d is unknown because d is not must-purchase, though it has an SKU.
        assertNull(mapping.getProductIdForSku("sku_d"));
        assertNull(mapping.getProductIdForSku("unknown"));
    }

    @Test
    public void compositeAsksNonNullConnectors() {
        FakeConnector first = new FakeConnector();
        FakeConnector second = new FakeConnector();
        BillingProduct one = new BillingProduct("x", "first");
        BillingProduct two = new BillingProduct("x", "second");
        BillingProduct only = new BillingProduct("y", "second only");
        first.products.put("x", one);
        second.products.put("x", two);
        second.products.put("y", only);
        second.purchases.add("y");
        // The null slots are skipped, and an empty mapping is enough because the calls here pass
        // product ids directly.
        CompositeBillingConnector composite = new CompositeBillingConnector(
                new ProductMapping(new EPaper[0]), new BillingConnector[] {null, first, null, second});

        assertTrue(composite.hasPurchase("y"));
        // Both connectors know x as a product, but neither holds a purchase of it.
        assertFalse(composite.hasPurchase("x"));
        // Each connector offers a product x, and the one listed first is returned.
        assertSame(one, composite.findProductInfo("x"));
        // first has no y, so the lookup moves on to second.
        assertSame(only, composite.findProductInfo("y"));
        assertNull(composite.findProductInfo("z"));

        composite.recordPurchase("y", "token");
        composite.consumePurchase("y");
        // Writes go to every non-null connector, not just the first one to answer.
        List<String> expected = Arrays.asList("record y token", "consume y");
        assertEquals(expected, first.calls);
        assertEquals(expected, second.calls);
    }
}
