/*
 * Holds the title of one premium feature row, empty until it is set.
 */
package com.billing.model;

public class Feature {
    public String title = "";
}
