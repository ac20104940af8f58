/*
 * Keeps the app's saved state in one private SharedPreferences file named "app_preferences": three
 * JSON strings under the key constants and one int free-message count. Every write goes through
 * the single editor made in the constructor and is committed at once with commit(), so a value
 * read right after a save already sees it. A missing JSON key reads back as "", and a missing
 * count falls back to the app's default_free_msg_count integer resource.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.blog.writer.R;

/**
 * The app's stored values: profile, credit balance, free message count and remote config JSON.
 */
public class PreferencesStore {
    /**
     * Keys in the preferences file; callers pass these to saveJson, so the getters only read what
     * was saved under the same constant.
     */
    public static final String PREMIUM_STATUS = "premium_status_json";
    public static final String CREDIT_BALANCE = "credit_balance_json";
    public static final String FREE_MESSAGES = "free_message_count";
    public static final String REMOTE_CONFIG = "remote_config_json";

    public final Context context;
    public final SharedPreferences preferences;
    /**
     * One editor reused by all saves; each save commits only its own put, and commit's boolean
     * result is ignored.
     */
    public final SharedPreferences.Editor editor;

    public PreferencesStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getPremiumStatusJson() {
        return preferences.getString(PREMIUM_STATUS, "");
    }

    public String getCreditBalanceJson() {
        return preferences.getString(CREDIT_BALANCE, "");
    }

    public String getRemoteConfigJson() {
        return preferences.getString(REMOTE_CONFIG, "");
    }

    public void saveJson(String key, String json) {
        editor.putString(key, json).commit();
    }

    public int getFreeMessageCount() {
        // The default comes from resources on each call, so the stored value wins once anything
        // has been saved.
        return preferences.getInt(FREE_MESSAGES, context.getResources().getInteger(R.integer.default_free_msg_count));
    }

    public void saveFreeMessageCount(int count) {
        editor.putInt(FREE_MESSAGES, count).commit();
    }
}
