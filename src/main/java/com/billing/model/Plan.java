/*
 * Plain data for one plan row: billing identity and details, display text, ordering, and the flags
 * that PlanListAdapter reads.
 */
package com.billing.model;

import com.android.billingclient.api.ProductDetails;

/**
 * A plan row of the subscription screen.
 */
public class Plan {
    public String productId = "";
    public ProductDetails productDetails;
    public String title = "";
    public String priceLabel = "";
    public String formattedPrice;
    public long priceAmount;
    public String currencyCode;
    public int planIndex;
    /**
     * PlanOrderComparator sorts plans by this value, lowest first.
     */
    public int sortOrder;
    public boolean hasFreeTrial;
    public boolean isDefault;
    public boolean isSelected;
    public boolean isPurchased;
    public boolean isExpired;
}
