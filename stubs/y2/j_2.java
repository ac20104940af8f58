/*
 * Stand-in for the store's product details (see billing.BillingManager): c the product id, i the
 * subscription offers, a() the one-time price of an in-app product.
 */
package y2;

import java.util.List;

public class j_2 {
    public final String c;
    public final List<d_2> i;
    public final b_2 oneTimePrice;

    public j_2(String productId, List<d_2> offers, b_2 oneTimePrice) {
        this.c = productId;
        this.i = offers;
        this.oneTimePrice = oneTimePrice;
    }

    public b_2 a() {
        return oneTimePrice;
    }

    // a price: a formatted, b in micros, c the currency code
    public static class b_2 {
        public final String a;
        public final long b;
        public final String c;

        public b_2(String formattedPrice, long priceMicros, String currencyCode) {
            a = formattedPrice;
            b = priceMicros;
            c = currencyCode;
        }
    }

    // the pricing phases of an offer
    public static class c_2 {
        public final List<b_2> a;

        public c_2(List<b_2> phases) {
            a = phases;
        }
    }

    // a subscription offer
    public static class d_2 {
        public final c_2 b;

        public d_2(c_2 pricingPhases) {
            b = pricingPhases;
        }
    }
}
