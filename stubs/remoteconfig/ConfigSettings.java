/*
 * Stand-in for Firebase Remote Config's settings (see RemoteConfigManager).
 */
package remoteconfig;

public class ConfigSettings {
    public final long minimumFetchIntervalInSeconds;

    public ConfigSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        public long minimumFetchIntervalInSeconds = 43200L;

        /**
         * Takes negative values, which Firebase's builder rejects with IllegalArgumentException.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public ConfigSettings build() {
            return new ConfigSettings(minimumFetchIntervalInSeconds);
        }
    }
}
