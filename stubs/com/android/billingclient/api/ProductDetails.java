/*
 * Stand-in for the store's product details (see billing.BillingManager): the product id, the
 * subscription offers, and the one-time price of an in-app product.
 */
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {
    public final String productId;
    public final List<Offer> offers;
    public final Price oneTimePrice;

    public ProductDetails(String productId, List<Offer> offers, Price oneTimePrice) {
        this.productId = productId;
        this.offers = offers;
        this.oneTimePrice = oneTimePrice;
    }

    public static class Price {
        public final String formattedPrice;
        public final long priceMicros;
        public final String currencyCode;

        public Price(String formattedPrice, long priceMicros, String currencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }
    }

    public static class PricingPhases {
        public final List<Price> phases;

        public PricingPhases(List<Price> phases) {
            this.phases = phases;
        }
    }

    // a subscription offer
    public static class Offer {
        public final PricingPhases pricingPhases;

        public Offer(PricingPhases pricingPhases) {
            this.pricingPhases = pricingPhases;
        }
    }
}
