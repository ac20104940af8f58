package com.app.blog.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.billing.activity.FetchPlansActivity;
import com.billing.activity.SubscriptionActivity;
import com.billing.model.Plan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import billing.BillingManager;
import data.CreditBalance;
import data.PremiumStatus;
import json.JsonParser;
import prefs.PreferencesStore;

public class SubscriptionTest extends AppTest {

    /** What the chat screen's Go premium starts. */
    public static Intent premiumIntent() {
        // The intent is returned rather than opened, so a test can add extras or change billing
        // state between the chat start and building the screen.
        MainActivity main = start(null, null, 0);
        click(main, R.id.txtHeaderPattiBuyPremium);
        return nextStarted(main);
    }

    public static SubscriptionActivity open(Intent intent) {
        SubscriptionActivity activity = Robolectric.buildActivity(VariantSubscription.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /**
     * Sends every resource lookup of the screen through AppTest's variant; open builds only this
     * subclass.
     */
    public static class VariantSubscription extends SubscriptionActivity {
        @Override
        public Resources getResources() {
            return variant(super.getResources());
        }
    }

    /**
     * Appends a star to the selected plan so one list comparison checks order and selection at
     * once; with the annual plan selected first, the list begins annual_subscription*.
     */
    public static List<String> planIds(SubscriptionActivity activity) {
        List<String> ids = new ArrayList<>();
        for (Plan plan : activity.plans) ids.add(plan.productId + (plan.isSelected ? "*" : ""));
        return ids;
    }

    public static Plan plan(SubscriptionActivity activity, String productId) {
        for (Plan plan : activity.plans) if (plan.productId.equals(productId)) return plan;
        throw new AssertionError(productId);
    }

    /**
     * Stores a balance under token-1 for the weekly plan; exhausted is set only for zero credits,
     * so storeBalance(0) stores a spent balance and storeBalance(10) a live one.
     */
    public static void storeBalance(int credits) {
        CreditBalance balance = new CreditBalance();
        balance.id = "token-1";
        balance.credits = credits;
        balance.exhausted = credits == 0;
        balance.planId = "weekly_subscription";
        balance.planSource = "subs";
        store().saveJson(PreferencesStore.CREDIT_BALANCE, JsonParser.toJson(balance));
    }

    @Test
    public void plansAreListedWithLabelsAndTheFirstIsSelected() {
        SubscriptionActivity activity = open(premiumIntent());
        // The catalogue also holds monthly_subscription, yet only three plans are listed, annual
        // first and selected; the annual product's first offer has a Free phase before $29.99,
        // matching the trial title and button text.
        assertEquals(List.of("annual_subscription*", "weekly_subscription", "lifetime_subscription"), planIds(activity));
        assertEquals("3 Days Free Trial than", activity.plans.get(0).title);
        assertEquals("Yearly - $29.99/year", activity.plans.get(0).priceLabel);
        assertEquals("Weekly - $3.99/week", activity.plans.get(1).priceLabel);
        assertEquals("Purchase Lifetime - $59.99", activity.plans.get(2).priceLabel);
        assertEquals("Start 3 Days Free Trial", activity.continueButton.getText().toString());
        assertEquals(4, activity.featuresRecycler.getAdapter().getItemCount());

        RecyclerView list = activity.plansRecycler;
        // A RecyclerView creates and binds its rows only during layout, so without a fixed-size
        // measure and layout findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Yearly - $29.99/year", ((TextView) row.findViewById(R.id.txtPlanPrice)).getText().toString());
        assertTrue(row.isSelected());
    }

    @Test
    public void storedRemoteConfigOrdersThePlans() {
        // Lifetime has order 1 and Yearly 2; weekly has no entry and ends up last. The first plan
        // in this order is selected, and the button then reads Continue instead of the trial text.
        store().saveJson(PreferencesStore.REMOTE_CONFIG, "{\"app_ai_para_plans_ordering\":[{\"plan_title\":\"Lifetime\",\"plan_order\":1},{\"plan_title\":\"Yearly\",\"plan_order\":2}]}");
        SubscriptionActivity activity = open(premiumIntent());
        assertEquals(List.of("lifetime_subscription*", "annual_subscription", "weekly_subscription"), planIds(activity));
        assertEquals("Continue", activity.continueButton.getText().toString());
    }

    @Test
    public void continueStartsPurchaseFlowThatCompletesNoPurchase() {
        SubscriptionActivity activity = open(premiumIntent());
        click(activity, R.id.btnSubContinue);
        assertEquals("No store here: annual_subscription was not purchased", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals("", store().getCreditBalanceJson());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedSpentBalanceWithoutPurchasesIsRestoredAsExpired() {
        // A spent balance with no held purchase still marks its weekly plan as bought but expired,
        // and selection moves from the first plan to it.
        storeBalance(0);
        SubscriptionActivity activity = open(premiumIntent());
        waitFor(() -> activity.creditBalance != null);
        Plan weekly = plan(activity, "weekly_subscription");
        assertTrue(weekly.isPurchased && weekly.isExpired);
        assertSame(weekly, activity.selectedPlan);
        assertEquals(List.of("annual_subscription", "weekly_subscription*", "lifetime_subscription"), planIds(activity));
    }

    @Test
    public void chatVariantSyncEndsTheBalanceOfASubscriptionNoLongerHeld() {
        storeBalance(10);
        // Set before open so the screen reads the chat variant, where the stored 10 credits are
        // cut to 0 and marked exhausted since no weekly purchase is held.
        appName = "AI Chat";
        SubscriptionActivity activity = open(premiumIntent());
        waitFor(() -> activity.creditBalance != null && activity.creditBalance.exhausted);
        assertEquals(0, JsonParser.fromJson(store().getCreditBalanceJson(), CreditBalance.class).credits);
        assertTrue(plan(activity, "weekly_subscription").isExpired);
    }

    @Test
    public void heldPurchaseIsStoredAndItsPlanStaysSelected() {
        Intent intent = premiumIntent();
        BillingManager.getInstance().subscriptionPurchases.add(new Purchase("weekly_subscription", "token-1", 1000L));
        SubscriptionActivity activity = open(intent);
        waitFor(() -> activity.creditBalance != null);
        Plan weekly = plan(activity, "weekly_subscription");
        assertTrue(weekly.isPurchased && !weekly.isExpired);
        assertEquals(List.of("annual_subscription", "weekly_subscription*", "lifetime_subscription"), planIds(activity));
        // The held weekly purchase gives a 500-credit balance and a premium profile, and Continue
        // still starts a purchase flow for weekly, the selected plan.
        assertEquals(500, activity.creditBalance.credits);
        assertTrue(JsonParser.fromJson(store().getPremiumStatusJson(), PremiumStatus.class).isPremium);
        click(activity, R.id.btnSubContinue);
        assertEquals("No store here: weekly_subscription was not purchased", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseQueryBeforeTheProfileFetchMakesTheProfile() {
        // The no-op executor drops every AsyncTask. Products are fetched up front and the screen
        // opens from a plain intent, with no chat start to store a profile first, yet it must
        // still hold a profile and store one with the same userId.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        BillingManager.getInstance().queryProducts(() -> { });
        SubscriptionActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), VariantSubscription.class));
        assertNotNull(activity.premiumStatus);
        assertEquals(activity.premiumStatus.userId, JsonParser.fromJson(store().getPremiumStatusJson(), PremiumStatus.class).userId);
    }

    @Test
    public void privacyPolicyOpensAndCloseReturnsToDashboard() {
        SubscriptionActivity activity = open(premiumIntent().putExtra("openDashboard", true));
        click(activity, R.id.txtPrivacyPolicy);
        assertEquals(activity.getString(R.string.privacy_policy_url), nextStarted(activity).getDataString());
        click(activity, R.id.imvClose);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutProductsItToastsAndHidesContinue() {
        Intent intent = premiumIntent();
        // Clearing the singleton after premiumIntent makes the next getInstance build a fresh
        // manager whose product lists stay null until queryProducts runs.
        BillingManager.instance = null;
        SubscriptionActivity activity = open(intent);
        assertEquals("Unable to fetch plans right now, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.continueButton.getVisibility());
    }

    @Test
    public void fetchPlansFillsThePlansThenOpensSubscription() {
        FetchPlansActivity activity = Robolectric.buildActivity(FetchPlansActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertNotNull(BillingManager.getInstance().plans);
        assertEquals(SubscriptionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
