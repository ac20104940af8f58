package com.billing.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * A screen that BillingManager reports the user's purchases of a type ("inapp" or "subs") to.
 */
public class BillingBaseActivity extends AppCompatActivity {
    public void onPurchasesUpdated(List<Purchase> purchases, String purchaseType) {
    }
}
