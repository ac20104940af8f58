/*
 * Keeps one CreditBalance in preferences as JSON. load and save work directly; each task runs one
 * of them in doInBackground and passes the result, null when nothing is stored, to onCreditLoaded
 * on the main thread. The fetch tasks only read, and the save task sets the flag and count. The
 * sync tasks align the stored balance with billing results, and the list sync also writes the
 * profile's premium flags through ProfileLoader. The tasks are inner classes, created as
 * loader.new SomeTask(...) and then executed.
 */
package loader;

import android.content.Context;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.app.blog.writer.R;

import java.util.List;

import data.CreditBalance;
import json.JsonParser;
import prefs.PreferencesStore;

/**
 * Loads, saves and syncs the credit balance of a purchased plan in preferences off the main
 * thread, and reports it (null when there is none) to the listener on the main thread.
 */
public class PurchaseLoader {

    public interface PurchaseLoadListener {
        void onCreditLoaded(long requestId, CreditBalance creditBalance);
    }

    /**
     * Used for resources and for the ProfileLoader that the list sync builds.
     */
    public final Context context;
    public final PreferencesStore store;
    public final PurchaseLoadListener listener;

    public PurchaseLoader(Context context, PurchaseLoadListener listener) {
        this.context = context;
        this.store = new PreferencesStore(context);
        this.listener = listener;
    }

    public CreditBalance load() {
        return JsonParser.fromJson(store.getCreditBalanceJson(), CreditBalance.class);
    }

    public CreditBalance save(CreditBalance balance) {
        // Overwrites the whole stored balance and returns the same object, so a task can pass it
        // on.
        store.saveJson(PreferencesStore.CREDIT_BALANCE, JsonParser.toJson(balance));
        return balance;
    }

    public abstract class PurchaseTask extends AsyncTask<Void, Void, CreditBalance> {
        @Override
        protected void onPostExecute(CreditBalance balance) {
            // Every task reports request id 0, so the listener cannot tell which task finished.
            listener.onCreditLoaded(0L, balance);
        }
    }

    public class PurchaseFetchTask extends PurchaseTask {
        public final String userId;

        public PurchaseFetchTask(String userId) {
            this.userId = userId;
        }

        @Override
        protected CreditBalance doInBackground(Void... voids) {
            return load();
        }
    }

    /**
     * Reads the stored balance exactly as PurchaseFetchTask does.
     */
    public class PurchaseRestoreTask extends PurchaseFetchTask {
        public PurchaseRestoreTask(String userId) {
            super(userId);
        }
    }

    public class PurchaseSaveTask extends PurchaseTask {
        public final boolean exhausted;
        public final int credits;
        public final String id;

        public PurchaseSaveTask(boolean exhausted, int credits, String id) {
            this.exhausted = exhausted;
            this.credits = credits;
            this.id = id;
        }

        @Override
        protected CreditBalance doInBackground(Void... voids) {
            CreditBalance balance = load();
            // With no stored balance a new one gets the given id; a stored balance keeps its own
            // id, planId and planSource whatever id is passed.
            if (balance == null) {
                balance = new CreditBalance();
                balance.id = id;
            }
            // Example: a stored balance of 10 credits, not exhausted, saved with (true, 0, id)
            // becomes 0 credits, exhausted.
            balance.exhausted = exhausted;
            balance.credits = credits;
            return save(balance);
        }
    }

    /**
     * No purchases of this type were found: a balance bought as this type takes the given flag
     * and count.
     */
    public class PurchaseSyncTask extends PurchaseTask {
        public final boolean exhausted;
        public final int credits;
        public final String userId;
        public final String purchaseType;

        public PurchaseSyncTask(boolean exhausted, int credits, String userId, String purchaseType) {
            this.exhausted = exhausted;
            this.credits = credits;
            this.userId = userId;
            this.purchaseType = purchaseType;
        }

        @Override
        protected CreditBalance doInBackground(Void... voids) {
            CreditBalance balance = load();
            // Only a balance bought as this type is changed; if none is stored, or it came from
            // the other type (e.g. "inapp" when syncing "subs"), it is returned unsaved.
            if (balance == null || !balance.planSource.equals(purchaseType)) return balance;
            balance.exhausted = exhausted;
            balance.credits = credits;
            return save(balance);
        }
    }

    /**
     * Stores a balance for the newest purchase (the list comes sorted newest first), keeping the
     * stored one when it belongs to that purchase, and makes the profile premium while it lasts.
     */
    public class PurchaseListSyncTask extends PurchaseTask {
        public final List<Purchase> purchases;
        public final String purchaseType;
        public final String userId;
        public final boolean exhausted;

        public PurchaseListSyncTask(List<Purchase> purchases, String purchaseType, String userId, boolean exhausted) {
            this.purchases = purchases;
            this.purchaseType = purchaseType;
            this.userId = userId;
            this.exhausted = exhausted;
        }

        @Override
        protected CreditBalance doInBackground(Void... voids) {
            // The list must not be empty; after sorting, the first purchase is the newest.
            Purchase newest = purchases.get(0);
            CreditBalance balance = load();
            // The same token means the stored balance belongs to this purchase, so its credit
            // count and exhausted flag are kept and the exhausted argument is ignored; a new token
            // starts a fresh balance with plan_credit_count credits.
            if (balance == null || !balance.id.equals(newest.getPurchaseToken())) {
                balance = new CreditBalance();
                balance.id = newest.getPurchaseToken();
                // The purchase's first product becomes the plan id.
                balance.planId = newest.getProducts().get(0);
                balance.planSource = purchaseType;
                balance.credits = context.getResources().getInteger(R.integer.plan_credit_count);
                balance.exhausted = exhausted;
                save(balance);
            }
            // Premium is the opposite of exhausted: an exhausted balance saves isPremium false and
            // planEnded true. The null listener is enough because only save runs, on this
            // background thread.
            new ProfileLoader(context, null).save(!balance.exhausted, balance.exhausted);
            return balance;
        }
    }
}
