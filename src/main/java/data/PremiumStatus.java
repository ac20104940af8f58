package data;

/**
 * The user's profile as it is stored in preferences (JSON).
 */
public class PremiumStatus {
    public String userId = "";
    public boolean isPremium = false;
    // set when the plan's credit balance ran out
    public boolean planEnded = false;
}
