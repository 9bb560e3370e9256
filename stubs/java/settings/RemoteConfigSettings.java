// Stand-in for Firebase Remote Config's settings (the `settings.RemoteConfigSettings` that FirebaseConfig
// imports): the minimum interval, in seconds, between two fetches from the server.
package settings;

public final class RemoteConfigSettings {
    private final long fetchInterval;

    private RemoteConfigSettings(long fetchInterval) {
        this.fetchInterval = fetchInterval;
    }

    public long getFetchInterval() {
        return fetchInterval;
    }

    public static final class Builder {
        private long fetchInterval = 0;

        public Builder setFetchInterval(long seconds) {
            fetchInterval = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(fetchInterval);
        }
    }
}
