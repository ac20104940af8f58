package com.billing.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import billing.BillingManager;

/**
 * Fetches the plans, then opens the subscription screen in its place.
 */
public class FetchPlansActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingManager.getInstance().queryProducts(() -> {
            startActivity(new Intent(this, SubscriptionActivity.class));
            finish();
        });
    }
}
