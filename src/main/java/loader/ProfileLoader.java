package loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.UUID;

import data.PremiumStatus;
import json.JsonParser;
import prefs.PreferencesStore;

/**
 * Loads and saves the user's profile in preferences off the main thread, and reports it to the
 * listener on the main thread.
 */
public class ProfileLoader {

    public interface ProfileLoadListener {
        void onPremiumLoaded(long requestId, PremiumStatus premiumStatus);
    }

    public final PreferencesStore store;
    public final ProfileLoadListener listener;

    public ProfileLoader(Context context, ProfileLoadListener listener) {
        this.store = new PreferencesStore(context);
        this.listener = listener;
    }

    /**
     * The stored profile; on the first start a new one, not premium, is made and stored (once, when
     * a screen and its fetch ask at the same time).
     */
    public synchronized PremiumStatus load() {
        PremiumStatus status = JsonParser.fromJson(store.getPremiumStatusJson(), PremiumStatus.class);
        if (status == null) {
            status = new PremiumStatus();
            status.userId = UUID.randomUUID().toString();
            store.saveJson(PreferencesStore.PREMIUM_STATUS, JsonParser.toJson(status));
        }
        return status;
    }

    public PremiumStatus save(boolean isPremium, boolean planEnded) {
        PremiumStatus status = load();
        status.isPremium = isPremium;
        status.planEnded = planEnded;
        store.saveJson(PreferencesStore.PREMIUM_STATUS, JsonParser.toJson(status));
        return status;
    }

    public abstract class ProfileTask extends AsyncTask<Void, Void, PremiumStatus> {
        @Override
        protected void onPostExecute(PremiumStatus status) {
            listener.onPremiumLoaded(0L, status);
        }
    }

    public class ProfileFetchTask extends ProfileTask {
        @Override
        protected PremiumStatus doInBackground(Void... voids) {
            return load();
        }
    }

    public class ProfileSaveTask extends ProfileTask {
        public final boolean isPremium;
        public final boolean planEnded;

        public ProfileSaveTask(boolean isPremium, boolean planEnded) {
            this.isPremium = isPremium;
            this.planEnded = planEnded;
        }

        @Override
        protected PremiumStatus doInBackground(Void... voids) {
            return save(isPremium, planEnded);
        }
    }
}
