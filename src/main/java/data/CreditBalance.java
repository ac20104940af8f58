package data;

/**
 * The credit balance of a purchased plan as it is stored in preferences (JSON).
 */
public class CreditBalance {
    public String id = "";
    public int credits = 0;
    public boolean exhausted = false;
    // product id of the purchased plan, and "subs" or "inapp"
    public String planId = "";
    public String planSource = "";
}
