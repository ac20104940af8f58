package com.model.response;

/**
 * One entry of a remote-config plan ordering: {"plan_title": "Yearly", "plan_order": 1}.
 */
public class PlanOrderingData {
    public String plan_title;
    public int plan_order;
}
