/*
 * Orders plans by ascending sortOrder. Plans with equal values compare as 0, so a stable sort such
 * as Collections.sort keeps them in their current order.
 */
package com.billing.util;

import android.content.Context;

import com.billing.model.Plan;

import java.util.Comparator;

/**
 * Plans by their sortOrder, lowest first.
 */
public class PlanOrderComparator implements Comparator<Plan> {
    public final Context context;

    public PlanOrderComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(Plan first, Plan second) {
        // Integer.compare avoids the overflow that subtracting extreme values could cause.
        return Integer.compare(first.sortOrder, second.sortOrder);
    }
}
