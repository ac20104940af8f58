/*
 * Stand-in for Firebase Remote Config: there is no config server here, so a fetch always succeeds
 * and activates the defaults that the app set.
 */
package remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RemoteConfigManager {
    public static RemoteConfigManager instance;

    public final Executor executor = Executors.newSingleThreadExecutor();
    public final Map<String, Object> defaults = new HashMap<>();
    public final Map<String, Object> active = new HashMap<>();
    public ConfigSettings settings;

    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) instance = new RemoteConfigManager();
        return instance;
    }

    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.putAll(values);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            synchronized (this) {
                active.putAll(defaults);
            }
            return true;
        });
    }

    // the active value, else the default, else ""
    public synchronized String getString(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
