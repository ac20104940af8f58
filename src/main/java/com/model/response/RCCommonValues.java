package com.model.response;

import java.util.ArrayList;

/**
 * The stored remote-config JSON with the plan ordering of each app variant.
 */
public class RCCommonValues {
    public ArrayList<PlanOrderingData> app_ai_story_plans_ordering;
    public ArrayList<PlanOrderingData> app_ai_essay_plans_ordering;
    public ArrayList<PlanOrderingData> app_ai_novel_plans_ordering;
    public ArrayList<PlanOrderingData> app_ai_email_plans_ordering;
    public ArrayList<PlanOrderingData> app_ai_para_plans_ordering;
}
