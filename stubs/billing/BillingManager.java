/*
 * Stand-in for the store's billing service. After a fetch it serves a product catalogue; it
 * answers unpaid: a purchase query returns the purchases it holds (none unless a test adds one),
 * and the purchase flow completes no purchase.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.billing.activity.BillingBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingManager {
    public static BillingManager instance;

    // null until the products are fetched
    public List<ProductDetails> plans, subscriptionProducts, inAppProducts;

    public final List<Purchase> subscriptionPurchases = new ArrayList<>();
    public final List<Purchase> inAppPurchases = new ArrayList<>();

    public final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized BillingManager getInstance() {
        if (instance == null) instance = new BillingManager();
        return instance;
    }

    public void queryProducts(Runnable done) {
        subscriptionProducts = Arrays.asList(
                new ProductDetails("annual_subscription", Arrays.asList(
                        offer(price("Free", 0L), price("$29.99", 29990000L)),
                        offer(price("$29.99", 29990000L))), null),
                new ProductDetails("monthly_subscription", Collections.singletonList(offer(price("$9.99", 9990000L))), null),
                new ProductDetails("weekly_subscription", Collections.singletonList(offer(price("$3.99", 3990000L))), null));
        inAppProducts = Collections.singletonList(
                new ProductDetails("lifetime_subscription", Collections.emptyList(), price("$59.99", 59990000L)));
        plans = new ArrayList<>(subscriptionProducts);
        plans.addAll(inAppProducts);
        mainThread.post(done);
    }

    public static ProductDetails.Price price(String formatted, long micros) {
        return new ProductDetails.Price(formatted, micros, "USD");
    }

    public static ProductDetails.Offer offer(ProductDetails.Price... phases) {
        return new ProductDetails.Offer(new ProductDetails.PricingPhases(Arrays.asList(phases)));
    }

    /**
     * Reports the held purchases of the type ("inapp" or "subs") to the listener on the main
     * thread; the screen that starts the query asks again for the other type itself.
     */
    public void queryPurchases(Activity activity, String purchaseType, BillingBaseActivity requester, BillingBaseActivity listener) {
        List<Purchase> held = new ArrayList<>("inapp".equals(purchaseType) ? inAppPurchases : subscriptionPurchases);
        mainThread.post(() -> listener.onPurchasesUpdated(held, purchaseType));
    }

    public void launchPurchaseFlow(Activity activity, ProductDetails product) {
        Toast.makeText(activity, "No store here: " + product.productId + " was not purchased", Toast.LENGTH_SHORT).show();
    }
}
