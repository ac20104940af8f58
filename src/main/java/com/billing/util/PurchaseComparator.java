/*
 * Orders billing purchases by purchase time, newest first, so that the first element of a sorted
 * list is the latest purchase.
 */
package com.billing.util;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.Comparator;

/**
 * Purchases by their time, newest first.
 */
public class PurchaseComparator implements Comparator<Purchase> {
    public final Context context;

    public PurchaseComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(Purchase first, Purchase second) {
        // The arguments are swapped to sort in descending order: times 200 and 100 put 200 first.
        return Long.compare(second.getPurchaseTime(), first.getPurchaseTime());
    }
}
