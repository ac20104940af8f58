/*
 * Stand-in for Firebase Remote Config's settings task (see RemoteConfigManager): applies the
 * settings on the config's executor.
 */
package q8;

import java.util.concurrent.Callable;

public class ConfigFetchTask implements Callable<Void> {
    public final RemoteConfigManager manager;
    public final ConfigSettings settings;

    public ConfigFetchTask(RemoteConfigManager manager, ConfigSettings settings) {
        this.manager = manager;
        this.settings = settings;
    }

    @Override
    public Void call() {
        synchronized (manager) {
            manager.settings = settings;
        }
        return null;
    }
}
