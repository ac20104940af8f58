/*
 * Runs the profile and purchase loaders' AsyncTasks directly, with no screen. Each loader gets a
 * callback that stores the last profile or balance it reported and increments reports. run()
 * starts one task and pumps the main looper until reports grows, so each step finishes before the
 * next begins and its result is in the fields. The tests chain save, fetch, restore and sync tasks
 * to check that the user id stays the same, that a saved balance comes back, and how syncing picks
 * a purchase and its credits.
 */
package com.app.blog.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import data.CreditBalance;
import data.PremiumStatus;
import json.JsonParser;
import loader.ProfileLoader;
import loader.PurchaseLoader;

public class LoaderTest extends AppTest {
    /**
     * Incremented by both callbacks; run() waits on any increase, not on a specific loader.
     */
    public int reports;
    public PremiumStatus profile;
    public CreditBalance balance;

    public final ProfileLoader profiles = new ProfileLoader(RuntimeEnvironment.getApplication(), (id, status) -> {
        profile = status;
        reports++;
    });
    public final PurchaseLoader purchases = new PurchaseLoader(RuntimeEnvironment.getApplication(), (id, credit) -> {
        balance = credit;
        reports++;
    });

    /**
     * A task whose callback never fires makes waitFor fail after 10 seconds.
     */
    public void run(android.os.AsyncTask<Void, Void, ?> task) {
        int before = reports;
        task.execute();
        waitFor(() -> reports > before);
    }

    @Test
    public void firstStartCreatesNonPremiumProfileThatLaterLoadsReturn() {
        run(profiles.new ProfileFetchTask());
        assertFalse(profile.isPremium);
        String userId = profile.userId;
        // The first fetch creates a profile that is not premium and has a non-empty id; later
        // fetches must return that same id.
        assertFalse(userId.isEmpty());
        run(profiles.new ProfileFetchTask());
        assertEquals(userId, profile.userId);
        // Saving premium keeps the id; only the premium flag changes.
        run(profiles.new ProfileSaveTask(true, false));
        run(profiles.new ProfileFetchTask());
        assertTrue(profile.isPremium);
        assertEquals(userId, profile.userId);
    }

    @Test
    public void balanceIsSavedFetchedAndRestored() {
        run(purchases.new PurchaseFetchTask("user"));
        // Before any save, a fetch reports a null balance.
        assertNull(balance);
        run(purchases.new PurchaseSaveTask(false, 7, "token-1"));
        run(purchases.new PurchaseFetchTask("user"));
        assertEquals(7, balance.credits);
        // The saved token is returned as the balance's id.
        assertEquals("token-1", balance.id);
        run(purchases.new PurchaseSaveTask(true, 0, "token-1"));
        // Restoring after an exhausted save reports the balance as exhausted, with 0 credits.
        run(purchases.new PurchaseRestoreTask("user"));
        assertTrue(balance.exhausted);
        assertEquals(0, balance.credits);
    }

    @Test
    public void syncWithoutPurchasesEndsOnlyABalanceOfThatType() {
        run(purchases.new PurchaseListSyncTask(Arrays.asList(new Purchase("weekly_subscription", "token-1", 1L)), "subs", "user", false));
        // A sync for "inapp" leaves the existing "subs" balance alone; only a sync of the same
        // type ends it.
        run(purchases.new PurchaseSyncTask(true, 0, "user", "inapp"));
        assertFalse(balance.exhausted);
        run(purchases.new PurchaseSyncTask(true, 0, "user", "subs"));
        assertTrue(balance.exhausted);
        assertEquals(0, balance.credits);
    }

    @Test
    public void listSyncStoresNewestPurchaseAndKeepsItsSpentBalance() {
        run(purchases.new PurchaseListSyncTask(Arrays.asList(
                new Purchase("weekly_subscription", "token-2", 2L), new Purchase("annual_subscription", "token-1", 1L)), "subs", "user", false));
        assertEquals("weekly_subscription", balance.planId);
        assertEquals("subs", balance.planSource);
        assertEquals(500, balance.credits);
        assertTrue(JsonParser.fromJson(store().getPremiumStatusJson(), PremiumStatus.class).isPremium);

        run(purchases.new PurchaseSaveTask(false, 3, "token-2"));
        // Syncing the same token again keeps the 3 credits saved for it and does not reset them to
        // 500.
        run(purchases.new PurchaseListSyncTask(Arrays.asList(new Purchase("weekly_subscription", "token-2", 2L)), "subs", "user", false));
        assertEquals(3, balance.credits);
        // A purchase with a new token from "inapp" replaces the balance, back at 500 credits with
        // the new source.
        run(purchases.new PurchaseListSyncTask(Arrays.asList(new Purchase("lifetime_subscription", "token-3", 3L)), "inapp", "user", false));
        assertEquals(500, balance.credits);
        assertEquals("inapp", balance.planSource);
    }
}
