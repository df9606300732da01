// Stand-in for the app framework's link builder (androidx.arch, not AndroidX): a path plus values,
// opened as the activity that declares the path or written out as an app:// uri.
package androidx.arch.router.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PathLinker {

    public abstract PathLinker with(String key, Object value);

    public abstract PathLinker addQuery(String key, String value);

    public abstract Uri toUri();

    public abstract void go(Context context);

    public abstract void go(Fragment fragment);

    /**
     * A link inside this app. Values given by with() reach the target as typed intent extras;
     * queries as String extras.
     */
    public static class AppLink extends PathLinker {
        public final String path;
        public final Bundle extras = new Bundle();
        /** Query and plain values in the order given, for toUri(). */
        public final Map<String, String> queries = new LinkedHashMap<>();

        public AppLink(String path) {
            this.path = path;
        }

        @Override
        @SuppressWarnings("unchecked")
        public AppLink with(String key, Object value) {
            if (value == null || value instanceof String) {
                extras.putString(key, (String) value);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                extras.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            } else if (value instanceof Parcelable) {
                extras.putParcelable(key, (Parcelable) value);
            } else if (value instanceof ArrayList && isAll((ArrayList<?>) value, Parcelable.class)) {
                extras.putParcelableArrayList(key, (ArrayList<Parcelable>) value);
            } else if (value instanceof ArrayList && isAll((ArrayList<?>) value, String.class)) {
                extras.putStringArrayList(key, (ArrayList<String>) value);
            } else if (value instanceof Serializable) {
                extras.putSerializable(key, (Serializable) value);
            } else {
                throw new IllegalArgumentException("Unsupported value for " + key + ": " + value.getClass());
            }
            if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
                queries.put(key, value == null ? null : String.valueOf(value));
            }
            return this;
        }

        private static boolean isAll(ArrayList<?> list, Class<?> type) {
            for (Object item : list) {
                if (!type.isInstance(item)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public AppLink addQuery(String key, String value) {
            extras.putString(key, value);
            queries.put(key, value);
            return this;
        }

        /**
         * app://PATH?k=v&... with the queries and the plain (String, number, boolean) values.
         */
        @Override
        public Uri toUri() {
            Uri.Builder builder = Uri.parse("app://" + path).buildUpon();
            for (Map.Entry<String, String> query : queries.entrySet()) {
                if (query.getValue() != null) {
                    builder.appendQueryParameter(query.getKey(), query.getValue());
                }
            }
            return builder.build();
        }

        /**
         * The intent for the activity that declares the path, or null (logged) when none does.
         */
        public Intent toIntent(Context context) {
            Class<?> target = Router.getDefault().resolve(context, path);
            if (target == null) {
                Log.w("Router", "No screen declares " + path);
                return null;
            }
            Intent intent = new Intent(context, target);
            intent.putExtras(extras);
            return intent;
        }

        @Override
        public void go(Context context) {
            Intent intent = toIntent(context);
            if (intent == null) {
                return;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        public void go(Fragment fragment) {
            Intent intent = toIntent(fragment.requireContext());
            if (intent != null) {
                fragment.startActivity(intent);
            }
        }
    }
}
