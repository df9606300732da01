package com.file.explorer.manager.space.clean.remote;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import remote.config.RemoteConfigServer;

/**
 * Settings from the remote config server: the ad SDK's bidding eCPM factors, ad unit name to
 * factor, stored as one JSON object.
 */
public final class RemoteConfig {

    public static final String KEY_BIDDING_ECPM_FACTORS = "bidding_ecpm_factors";

    public interface Callback {
        /**
         * On the main thread; factor is null when the server has no usable value.
         */
        void onFetched(@Nullable Map<String, Double> factor);
    }

    private static final RemoteConfig INSTANCE = new RemoteConfig();

    public final Handler handler = new Handler(Looper.getMainLooper());

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public void fetch(Callback callback) {
        RemoteConfigServer.fetch(KEY_BIDDING_ECPM_FACTORS, value -> {
            Map<String, Double> factor = parseFactors(value);
            handler.post(() -> callback.onFetched(factor));
        });
    }

    @Nullable
    private static Map<String, Double> parseFactors(@Nullable String value) {
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            Map<String, Double> factors = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                factors.put(key, json.getDouble(key));
            }
            return factors;
        } catch (JSONException e) {
            Log.w("RemoteConfig", "Unreadable " + KEY_BIDDING_ECPM_FACTORS, e);
            return null;
        }
    }
}
