/*
 * Shows a paywall screen that lists feature strings and purchasable plans, and starts a purchase
 * for the chosen plan. onCreate turns the subscription and in-app product details cached in
 * BillingManager into Plan objects, lets updatePlans order them and pick a selection, then starts
 * an in-app purchase query whose result comes back through onPurchasesUpdated. That callback
 * passes the purchases to the purchase loader tasks. A credit balance reported through
 * onCreditLoaded marks the matching plan as purchased and selected, then redraws through
 * updatePlans with sorting skipped. lastPlan is shared scratch state that parseOffer writes into,
 * and selectedPlan is what subscribe hands to the billing flow.
 */
package com.billing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.app.blog.writer.R;
import com.facebook.ads.AdError;
import com.model.response.PlanOrderingData;
import com.model.response.RCCommonValues;

import analytics.Analytics;
import billing.BillingManager;
import com.billing.util.PlanOrderComparator;
import com.billing.util.PurchaseComparator;
import prefs.PreferencesStore;
import com.billing.adapter.FeatureListAdapter;
import com.billing.adapter.PlanListAdapter;
import com.billing.model.Feature;
import com.billing.model.Plan;
import ads.AdManager;
import loader.ProfileLoader;
import loader.PurchaseLoader;
import json.JsonParser;
import data.CreditBalance;
import data.PremiumStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is itself the listener passed to the loaders, to the billing purchase queries and
 * to the ad manager, so every callback arrives on this instance; the ad callbacks below do
 * nothing.
 */
public class SubscriptionActivity extends BillingBaseActivity implements View.OnClickListener, ProfileLoader.ProfileLoadListener, PurchaseLoader.PurchaseLoadListener, AdManager.AdListener {

    /**
     * Filled once in onCreate with one Feature per entry of the sub_features_list string array, in
     * array order.
     */
    public ArrayList<Feature> features;

    public FeatureListAdapter featureAdapter;
    public PlanListAdapter planAdapter;
    /**
     * Holds the annual and weekly subscription plans plus at most one lifetime plan, because the
     * in-app loop stops at the first match. It is null when no subscription products were cached,
     * and updatePlans reorders it in place.
     */
    public ArrayList<Plan> plans;

    public Activity activity;
    /**
     * Scratch reference reused for every product in onCreate. parseOffer writes its price fields,
     * so it must point at the plan being built before parseOffer is called.
     */
    public Plan lastPlan;
    /**
     * Stays null until updatePlans selects the first plan after sorting, or onCreditLoaded selects
     * the purchased plan. subscribe refuses to start a purchase while it or its productDetails is
     * null.
     */
    public Plan selectedPlan;
    public Feature lastFeature;

    public CreditBalance creditBalance;

    public ProfileLoader profileLoader;
    public PurchaseLoader purchaseLoader;

    public AppCompatImageView closeButton;
    public RecyclerView featuresRecycler;
    public RecyclerView plansRecycler;

    /**
     * Both flags come from optional intent extras and stay false when absent. They only matter
     * when the close button builds and starts the return screen.
     */
    public boolean openDashboard=false;
    public boolean startAsResult=false;

    public AppCompatTextView privacyPolicyText;
    public AppCompatTextView cancelAnytimeText;
    public AppCompatButton continueButton;
    public LinearLayoutManager plansLayoutManager;
    public LinearLayoutManager featuresLayoutManager;
    public PreferencesStore preferences;

    /**
     * Parsed from stored JSON in onCreate. A null here starts the profile fetch, and
     * onPremiumLoaded or onPurchasesUpdated fills it later.
     */
    public PremiumStatus premiumStatus=null;

    public RCCommonValues commonValues;
    /**
     * Kept across updatePlans calls; it is only replaced when the remote config JSON is non-empty
     * and the configured key matches one of the known names.
     */
    public ArrayList<PlanOrderingData> planOrdering;

    /**
     * Written by onCreate and updatePlans; only the last value reaches the continue button, at the
     * end of updatePlans.
     */
    public String continueLabel="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription);

        activity = SubscriptionActivity.this;

        // A missing extras bundle or a missing key leaves the matching flag at its false default.
        if(getIntent().getExtras()!=null){

            if(getIntent().getExtras().containsKey("openDashboard")){
                openDashboard = getIntent().getExtras().getBoolean("openDashboard");
            }
            if(getIntent().getExtras().containsKey("startAsResult")){
                startAsResult = getIntent().getExtras().getBoolean("startAsResult");
            }
        }

        Analytics.logEvent(0,"","","event_app_sub_shown");

        preferences = new PreferencesStore(activity);


        // The result decides, at the end of onCreate, whether a background profile fetch is
        // needed.
        premiumStatus = JsonParser.fromJson(preferences.getPremiumStatusJson(),PremiumStatus.class);

        profileLoader = new ProfileLoader(activity, this);
        purchaseLoader = new PurchaseLoader(activity,this);

        // Set on every creation of this screen, whether or not any plan offers a trial.
        preferences.editor.putBoolean("is_free_trial_shown_at_start_up", true);
        preferences.editor.commit();


        closeButton = findViewById(R.id.imvClose);
        LinearLayoutCompat featuresContainer = findViewById(R.id.llFeatures);
        AppCompatTextView featuresTitle = findViewById(R.id.txtFHeading);
        featuresRecycler = findViewById(R.id.rvSubFeatures);
        plansRecycler = findViewById(R.id.rvSubPlans);
        privacyPolicyText = findViewById(R.id.txtPrivacyPolicy);
        cancelAnytimeText = findViewById(R.id.txtCancelAnytime);
        continueButton = findViewById(R.id.btnSubContinue);

        closeButton.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        cancelAnytimeText.setOnClickListener(this);
        continueButton.setOnClickListener(this);


        featuresLayoutManager = new LinearLayoutManager(activity);
        featuresRecycler.setLayoutManager(featuresLayoutManager);

        // An empty array attaches no feature adapter and only logs the empty-list event below.
        String[] featuresList = getResources().getStringArray(R.array.sub_features_list);

        features = new ArrayList<>();

        for (int i=0;i<featuresList.length;i++){
            lastFeature = new Feature();
            lastFeature.title =featuresList[i];
            features.add(lastFeature);
        }

        if (features != null && features.size() > 0) {
            if (featureAdapter == null) {
                featureAdapter = new FeatureListAdapter(activity, features);
                featuresRecycler.setAdapter(featureAdapter);
            } else {
                featuresRecycler.invalidate();
                featureAdapter.notifyDataSetChanged();
            }
        }else {
            Analytics.logEvent(0,"","","event_app_sub_features_list_empty");
        }

        // Without cached subscription products no plans are built, the continue button is hidden
        // and a toast is shown. The purchase query is skipped as well, so no purchase callbacks
        // follow.
        if (BillingManager.getInstance().subscriptionProducts != null){

            List<ProductDetails> subProducts = BillingManager.getInstance().subscriptionProducts;

            Analytics.logEvent(BillingManager.getInstance().subscriptionProducts.size(),"","","event_app_sub_handling_sub_products");

            if(plans!=null){

            }else {
                plans = new ArrayList<>();
            }

            // Each subscription product becomes a Plan whose price comes from its paid offer. The
            // product id then sets its order, title and label.
            for (int i=0;i<subProducts.size();i++){

                lastPlan = new Plan();
                lastPlan.productId = subProducts.get(i).productId;
                lastPlan.productDetails = subProducts.get(i);

                List<ProductDetails.Offer> offers = subProducts.get(i).offers;

                // Two offers means the plan comes with a free trial; the paid offer is the second one
                if(offers.size()==2){
                    lastPlan.hasFreeTrial = true;
                    parseOffer(offers.get(1));
                }else if(offers.size()==1){
                    lastPlan.hasFreeTrial =false;
                    parseOffer(offers.get(0));
                }


                // Default ordering by product id: annual 1, monthly 2, weekly 3 and lifetime 4.
                // updatePlans can replace these sortOrder values from remote config before
                // sorting.
                if(lastPlan.productId.equals("annual_subscription")){

                    lastPlan.planIndex = 1;
                    lastPlan.sortOrder = 1;
                    lastPlan.isDefault = false;
                    if(lastPlan.hasFreeTrial){
                        lastPlan.title = getResources().getString(R.string.label_3_days_free_trial)+" than";
                        // This label is provisional; updatePlans recomputes continueLabel from
                        // whichever plan it selects.
                        continueLabel = getResources().getString(R.string.label_3_days_free_trial_button);
                    }else {
                        lastPlan.title = getResources().getString(R.string.label_yearly);
                        continueLabel = getResources().getString(R.string.label_continue);
                    }
                    // With a formattedPrice of 9.99 the label reads: the yearly label, then " -
                    // 9.99/", then the per-year label in lower case.
                    lastPlan.priceLabel = getResources().getString(R.string.label_yearly) + " - " +lastPlan.formattedPrice+"/"+ getResources().getString(R.string.label_per_year).toLowerCase();

                }else if(lastPlan.productId.equals("monthly_subscription")){

                    lastPlan.planIndex = 2;
                    lastPlan.sortOrder = 2;
                    lastPlan.isSelected = false;

                    if(lastPlan.hasFreeTrial){
                        lastPlan.title = getResources().getString(R.string.label_3_days_free_trial);
                    }else {
                        lastPlan.title = getResources().getString(R.string.label_monthly);
                    }

                    lastPlan.priceLabel = getResources().getString(R.string.label_monthly) + " - " + lastPlan.formattedPrice + "/" + getResources().getString(R.string.label_per_month).toLowerCase();

                }else if(lastPlan.productId.equals("weekly_subscription")){
                    lastPlan.planIndex = 3;
                    lastPlan.sortOrder = 3;
                    lastPlan.isSelected = false;
                    lastPlan.isDefault = false;
                    if(lastPlan.hasFreeTrial){
                        lastPlan.title = getResources().getString(R.string.label_3_days_free_trial);
                    }else {
                        lastPlan.title = getResources().getString(R.string.label_weekly);
                    }
                    lastPlan.priceLabel = getResources().getString(R.string.label_weekly) + " - " +lastPlan.formattedPrice+"/"+ getResources().getString(R.string.label_per_week).toLowerCase();
                }

                // The monthly plan is not offered in the list
                if(!lastPlan.productId.equals("monthly_subscription")){
                    plans.add(lastPlan);
                }

            }

            // In-app products are only examined when subscription products exist. Only the first
            // product with the lifetime id is used, and the break stops the search there.
            if (BillingManager.getInstance().inAppProducts != null) {

                List<ProductDetails> inAppProducts = BillingManager.getInstance().inAppProducts;

                Analytics.logEvent(BillingManager.getInstance().inAppProducts.size(),"","","event_app_sub_handling_in_app_products");

                if(plans!=null){

                }else {
                    plans = new ArrayList<>();
                }

                if(inAppProducts!=null && inAppProducts.size()>0){

                    for (int i=0;i<inAppProducts.size();i++){

                        if(inAppProducts.get(i).productId.equals("lifetime_subscription")){


                            Plan lifetimePlan = new Plan();
                            lifetimePlan.productId =  inAppProducts.get(i).productId;
                            lifetimePlan.productDetails =  inAppProducts.get(i);

                            // If oneTimePrice is null, the lifetime plan is listed without a price and its
                            // label ends in "null".
                            if(inAppProducts.get(i).oneTimePrice!=null){
                                lifetimePlan.formattedPrice = inAppProducts.get(i).oneTimePrice.formattedPrice;
                                lifetimePlan.priceAmount = inAppProducts.get(i).oneTimePrice.priceMicros;
                                lifetimePlan.currencyCode = inAppProducts.get(i).oneTimePrice.currencyCode;
                            }

                            lifetimePlan.planIndex = 4;
                            lifetimePlan.sortOrder = 4;

                            if(getResources().getString(R.string.app_name).contains("ART")){
                                lifetimePlan.title = getResources().getString(R.string.label_lifetime);
                            }else if(getResources().getString(R.string.app_name).contains("Artify")){
                                lifetimePlan.title = getResources().getString(R.string.label_lifetime);
                            }else {
                                lifetimePlan.title = getResources().getString(R.string.label_lifetime);
                            }

                            // A one-time purchase, so the label has no per-period suffix after the
                            // price.
                            lifetimePlan.priceLabel = getResources().getString(R.string.label_purchase_lifetime) + " - " +lifetimePlan.formattedPrice;

                            lifetimePlan.isDefault = false;

                            plans.add(lifetimePlan);

                            break;

                        }

                    }

                }

                // Both branches call updatePlans(false), so the plans are ordered and a first plan
                // is selected whether or not in-app products were found.
                updatePlans(false);

            }else {
                Analytics.logEvent(0,"inapp","","event_app_sub_products_not_found");
                updatePlans(false);
            }


            Analytics.logEvent(0,"inapp","","event_app_sub_sync_purchase_start");

            // Passing this as both listeners routes the result to onPurchasesUpdated with
            // purchaseType "inapp", which then chains to the subscription query.
            BillingManager.getInstance().queryPurchases(activity, "inapp",this,this);


        }else {

            continueButton.setVisibility(View.GONE);
            Analytics.logEvent(0,"subs","","event_app_sub_products_not_found");

            Toast.makeText(activity,"Unable to fetch plans right now, please try again",Toast.LENGTH_SHORT).show();

        }

        // Fetches the profile in the background only when no stored status could be parsed; the
        // result arrives through onPremiumLoaded.
        if(premiumStatus==null){
            profileLoader.new ProfileFetchTask().execute();
        }
    }

    public PlanListAdapter.PlanSelectionListener planSelectionListener = new PlanListAdapter.PlanSelectionListener() {

    };

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, String purchaseType) {
        // The base class handles the purchases first; this override only adds syncing and logging.
        super.onPurchasesUpdated(purchases, purchaseType);

        try {

            // The work is posted to the UI thread, so the try block only covers posting it;
            // exceptions thrown later inside run are not caught here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The count is logged as 0 when purchases is null.
                    Analytics.logEvent(purchases!=null?purchases.size():0,purchaseType,"","event_app_sub_sync_purchase_result");

                    // Loads the stored status (on the first start makes it) when the profile fetch
                    // has not delivered one yet, because the sync tasks below need premiumStatus.userId.
                    if(premiumStatus==null){
                        premiumStatus = profileLoader.load();
                    }

                    // With no purchases, the sync path depends on the app name. Names containing
                    // "Chat" run a sync task with a zero count for either type, while other apps
                    // run a restore only for "subs".
                    if(purchases.size()==0){
                        if(getResources().getString(R.string.app_name).contains("Chat")){
                            purchaseLoader.new PurchaseSyncTask(true,0,premiumStatus.userId, purchaseType).execute();
                        }else {
                            if(purchaseType.equals("subs")){
                                purchaseLoader.new PurchaseRestoreTask(premiumStatus.userId).execute();
                            }
                        }

                        // After the in-app purchases, the subscriptions are synced as well
                        if(purchaseType.equals("inapp")){
                            Analytics.logEvent(0,"subs","","event_app_sub_sync_purchase_start");
                            // Passing null for the first listener here, unlike the queries in
                            // onCreate and onCreditLoaded, means the follow-up subscription query
                            // does not chain again.
                            BillingManager.getInstance().queryPurchases(activity, "subs",null,SubscriptionActivity.this);
                        }

                    }else {

                        // A non-empty list is ordered by PurchaseComparator before the whole list
                        // goes to one sync task together with the user id.
                        Collections.sort(purchases, new PurchaseComparator(SubscriptionActivity.this));

                        purchaseLoader.new PurchaseListSyncTask(purchases, purchaseType, premiumStatus.userId,false).execute();
                    }
                }
            });
        }catch (Exception e){
            Analytics.logEvent(0,"",e.getMessage(),"event_app_sub_sync_purchase_failed");
        }
    }

    @Override
    public void onClick(View v) {

        // The return intent is built only when openDashboard is set. Its class is named by a
        // string resource, and a name that does not resolve is rethrown as an unchecked exception.
        if (v.getId() == R.id.imvClose) {

            Intent returnIntent = null;

            Analytics.logEvent(0, "", "", "event_app_sub_close_button_pressed");

            if (openDashboard) {
                try {
                    returnIntent = new Intent(activity, Class.forName(getResources().getString(R.string.sub_close_redirection_class)));
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            // When the ads flag resource is true, leaving goes through the ad-aware opener. If
            // that throws, the fallback loads an interstitial, starts the return screen directly
            // (for a result with request code 1001 when startAsResult is set) and finishes this
            // activity.
            if (getResources().getBoolean(R.bool.enable_fb_ads)) {
                try {
                    Analytics.openWithFbAd(activity, returnIntent,startAsResult,true);
                }catch (Exception e){
                    AdManager.getInstance().loadInterstitial(activity, this);
                    if (returnIntent != null) {
                        if(startAsResult){
                            startActivityForResult(returnIntent,1001);
                        }else {
                            startActivity(returnIntent);
                        }
                    }
                    finish();
                    e.printStackTrace();
                }
            }else {
                // Without ads, a null returnIntent is passed on as is, and Analytics.openScreen
                // decides what happens to it.
                Analytics.openScreen(activity,returnIntent,startAsResult,true);
            }

        }else if(v.getId()==R.id.btnSubContinue){
            subscribe();
        } else if (v.getId() == R.id.txtPrivacyPolicy) {
            Analytics.logEvent(0, "", "", "event_app_sub_privacy_policy_pressed");
            // The privacy policy URL comes from a string resource and is opened with ACTION_VIEW
            // in one fixed browser package.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)));
            i.setPackage("com.android.chrome");
            startActivity(i);
        }
    }

    /**
     * Starts a purchase only for a selected plan that has product details; otherwise it logs the
     * failure reason and shows a toast.
     */
    public final void subscribe() {

        if(selectedPlan==null){
            Analytics.logEvent(0,"","null selected product data","event_app_sub_subscribe_button_pressed_failed");
            Toast.makeText(activity,"Please check at least one plan to buy",Toast.LENGTH_SHORT).show();
            return;
        }else {

            if(selectedPlan.productDetails==null){
                Analytics.logEvent(0,"","null selected product data product details","event_app_sub_subscribe_button_pressed_failed");
                Toast.makeText(activity,"Please check at least one plan to buy",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Analytics.logEvent(0,selectedPlan.productDetails.productId.toLowerCase(),"","event_app_sub_subscribe_button_pressed");

        // The purchase result comes back through the billing callbacks of this activity, since the
        // activity itself is passed in.
        BillingManager.getInstance().launchPurchaseFlow(this,selectedPlan.productDetails);

    }

    /**
     * With dontSort (a purchased plan was found and selected) the isDefault scan, the sort and the
     * selection of the first plan are skipped.
     */
    public final void updatePlans(boolean dontSort) {

        // The scan selects the first plan flagged isDefault. When sorting runs below, plans.get(0)
        // is also marked selected and becomes selectedPlan.
        if(!dontSort){
            for (int i=0;i<plans.size();i++){
                if(plans.get(i).isDefault){

                    plans.get(i).isSelected = true;
                    selectedPlan = plans.get(i);
                    if(selectedPlan.hasFreeTrial){
                        continueLabel = getResources().getString(R.string.label_3_days_free_trial_button);
                    }else {
                        continueLabel =  getResources().getString(R.string.label_continue);
                    }

                    break;
                }
            }
        }

        if(plans!=null && plans.size()>0){

            // Plan ordering comes from the remote config entry named by sub_firebase_remote_config_key
            if(preferences.getRemoteConfigJson().length()>0){
                commonValues = JsonParser.fromJson(preferences.getRemoteConfigJson(),RCCommonValues.class);

                if(getResources().getString(R.string.sub_firebase_remote_config_key).equals("app_ai_story_plans_ordering")){
                    planOrdering = commonValues.app_ai_story_plans_ordering;
                }else if(getResources().getString(R.string.sub_firebase_remote_config_key).equals("app_ai_essay_plans_ordering")){
                    planOrdering = commonValues.app_ai_essay_plans_ordering;
                }else if(getResources().getString(R.string.sub_firebase_remote_config_key).equals("app_ai_novel_plans_ordering")){
                    planOrdering = commonValues.app_ai_novel_plans_ordering;
                }else if(getResources().getString(R.string.sub_firebase_remote_config_key).equals("app_ai_email_plans_ordering")){
                    planOrdering = commonValues.app_ai_email_plans_ordering;
                }else if(getResources().getString(R.string.sub_firebase_remote_config_key).equals("app_ai_para_plans_ordering") || getResources().getString(R.string.sub_firebase_remote_config_key).equals("app_ai_academic_plans_ordering") || getResources().getString(R.string.sub_firebase_remote_config_key).equals("app_ai_blog_plans_ordering") || getResources().getString(R.string.sub_firebase_remote_config_key).equals("app_ai_e_book_plans_ordering") || getResources().getString(R.string.sub_firebase_remote_config_key).equals("app_ai_tweet_plans_ordering")){
                    planOrdering = commonValues.app_ai_para_plans_ordering;
                }

            }

            // Each entry is matched to a plan by its fixed title for the plan's product id. A
            // later matching entry overwrites an earlier one, and plans without a match keep their
            // sortOrder from onCreate.
            if(planOrdering!=null){
                for (int i=0;i<plans.size();i++){
                    for (int j=0;j<planOrdering.size();j++){

                        if(plans.get(i).productId.equals("annual_subscription")){
                            if(planOrdering.get(j).plan_title.equals("Yearly")){
                                plans.get(i).sortOrder = planOrdering.get(j).plan_order;
                            }
                        }else if(plans.get(i).productId.equals("monthly_subscription")){
                            if(planOrdering.get(j).plan_title.equals("Monthly")){
                                plans.get(i).sortOrder = planOrdering.get(j).plan_order;
                            }
                        }else if(plans.get(i).productId.equals("weekly_subscription")){
                            if(planOrdering.get(j).plan_title.equals("Weekly")){
                                plans.get(i).sortOrder = planOrdering.get(j).plan_order;
                            }
                        }else if(plans.get(i).productId.equals("lifetime_subscription")){
                            if(planOrdering.get(j).plan_title.equals("Lifetime")){
                                plans.get(i).sortOrder = planOrdering.get(j).plan_order;
                            }
                        }
                    }
                }
            }

            // With dontSort the sortOrder values above are still updated but not applied, so the
            // list order and the selection made by onCreditLoaded are kept.
            if(!dontSort){
            Collections.sort(plans, new PlanOrderComparator(this));

            // The first plan after sorting becomes the default, is marked selected and becomes
            // selectedPlan. continueLabel then follows the selected plan's free-trial flag.
            plans.get(0).isDefault = true;
            plans.get(0).isSelected = true;
            selectedPlan = plans.get(0);
            }

            // selectedPlan must be set at this point. With dontSort it is the plan that
            // onCreditLoaded picked.
            if(selectedPlan.hasFreeTrial){
                continueLabel =  getResources().getString(R.string.label_3_days_free_trial_button);
            }else {
                continueLabel = getResources().getString(R.string.label_continue);
            }

            Analytics.logEvent(plans.size(),"","","event_app_sub_list_size_final");
            // The first call creates and attaches the adapter; later calls only notify it, because
            // the adapter shares this same list.
            if (planAdapter == null) {
                planAdapter = new PlanListAdapter(activity, plans, planSelectionListener);
                plansRecycler.setAdapter(planAdapter);
            } else {
                plansRecycler.invalidate();
                planAdapter.notifyDataSetChanged();
            }
        }
        // A new layout manager is attached on every call, including when plans is null or empty.
        plansLayoutManager = new LinearLayoutManager(activity);
        plansRecycler.setLayoutManager(plansLayoutManager);

        // Appending to an empty string gives continueLabel unchanged, so the button shows exactly
        // the label chosen above.
        continueButton.setText(new StringBuilder().append("").append(continueLabel).toString());
    }

    @Override
    public void onCreditLoaded(long taskId, CreditBalance creditBalance) {
        this.creditBalance = creditBalance;

        if(creditBalance!=null){

            String planId = creditBalance.planId;
            String planSource = creditBalance.planSource;
            int creditCount = creditBalance.credits;

            boolean found=false;

            for (int i=0;i<plans.size();i++){
                if(!plans.get(i).productId.equals(planId)){
                    plans.get(i).isPurchased = false;
                    plans.get(i).isSelected = false;
                }else {
                    plans.get(i).isPurchased = true;

                    plans.get(i).isSelected = true;

                    if(creditCount>0){
                        plans.get(i).isExpired = false;
                        Analytics.logEvent(0,plans.get(i).productId.toLowerCase(),"","event_app_sub_plan_activated");
                    }else {
                        plans.get(i).isExpired = true;
                        Analytics.logEvent(0,"",plans.get(i).productId.toLowerCase(),"event_app_sub_plan_expired");
                    }

                    selectedPlan = plans.get(i);
                    found =true;
                    break;
                }
            }

            if (found){
                updatePlans(found);
            }else {
                // A balance from an in-app source that matches no plan triggers a subscription
                // purchase query, whose result returns to onPurchasesUpdated.
                if(planSource.equals("inapp")){

                    Analytics.logEvent(0,"","","event_app_sub_sync_purchase_start");
                    BillingManager.getInstance().queryPurchases(activity, "subs",SubscriptionActivity.this,SubscriptionActivity.this);

                }
            }

        }
    }

    @Override
    public void onPremiumLoaded(long taskId, PremiumStatus premiumStatus) {
        // A null value here is allowed; onPurchasesUpdated then falls back to profileLoader.load
        // before it reads userId.
        this.premiumStatus = premiumStatus;
    }

    /**
     * Writes into lastPlan, not into a value it returns, so the caller must set lastPlan first.
     * When offer.pricingPhases is null or has no phases, the plan keeps whatever price it already had.
     */
    public final void parseOffer(ProductDetails.Offer offer) {

        // Each phase overwrites the same three fields. Example: a free trial phase followed by a
        // weekly phase at 4.99 leaves 4.99 and that phase's micros and currency in lastPlan.
        if (offer.pricingPhases != null) {
            List<ProductDetails.Price> phases = offer.pricingPhases.phases;

            // The last pricing phase holds the regular price
            for (int j = 0; j < phases.size(); j++) {
                lastPlan.formattedPrice = phases.get(j).formattedPrice;
                lastPlan.priceAmount = phases.get(j).priceMicros;
                lastPlan.currencyCode = phases.get(j).currencyCode;
            }
        }
    }

    /**
     * Required because loadInterstitial in onClick receives this activity as its listener; none of
     * the ad callbacks changes state.
     */
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdError(AdError adError) {

    }

    // Back navigation is disabled; the screen is left through the close button
    @Override
    public void onBackPressed() {
    }

}
