/*
 * Stand-in for Firebase Remote Config's settings task (see RemoteConfigManager): applies the
 * settings on the config's executor.
 */
package remoteconfig;

import java.util.concurrent.Callable;

public class ConfigSettingsTask implements Callable<Void> {
    public final RemoteConfigManager manager;
    public final ConfigSettings settings;

    public ConfigSettingsTask(RemoteConfigManager manager, ConfigSettings settings) {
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
