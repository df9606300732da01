// Stand-in for the remote config server that the app asks for its settings at start. This build has
// no config server: it holds no values, so every fetch is answered at once with null (no value).
package remote.config;

import androidx.annotation.Nullable;

public final class RemoteConfigServer {

    public interface Listener {
        /**
         * The value stored under the key (JSON text), or null when there is none.
         */
        void onResult(@Nullable String value);
    }

    private RemoteConfigServer() {
    }

    public static void fetch(String key, Listener listener) {
        listener.onResult(null);
    }
}
