// Stand-in for the runtime-permission library "arch.talent.permissions": checks permissions and requests the missing ones through a headless fragment added to
// the host activity or fragment, which receives the system's result.
package arch.talent.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import arch.talent.permissions.impls.DefaultUIFactory;

public final class PermissionsDog {

    /**
     * Request flag: on denial the UI factory shows its rationale before onPermissionsDenied is called.
     */
    public static final long FLAG_EXPLAIN_DENIAL = 1L;

    public static final String TAG = "arch.talent.permissions.request";

    public final Object target;
    public final String[] permissions;
    public final DefaultUIFactory ui;
    public final int code;
    public final long flags;
    public final PermissionCallbacks callbacks;
    public Context context;
    public List<String> undeclared;

    private PermissionsDog(Builder builder) {
        target = builder.target;
        permissions = builder.permissions;
        ui = builder.ui;
        code = builder.code;
        flags = builder.flags;
        callbacks = builder.callbacks;
    }

    /**
     * True when every permission is granted. The code is the caller's and is not needed to check.
     */
    public static boolean hasPermissions(Context context, int code, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Runs the request: reports onPermissionsGranted at once when all are held, onPermissionsDenied at once when only
     * undeclared ones are missing, else asks the system for the missing declared ones.
     */
    public void request() {
        context = contextOf(target);
        List<String> declared = declaredPermissions(context);
        undeclared = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (declared.contains(permission)) {
                toAsk.add(permission);
            } else {
                undeclared.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            finish(new ArrayList<>(undeclared), false);
            return;
        }
        String[] asked = toAsk.toArray(new String[0]);
        if (target instanceof FragmentActivity) {
            ask(((FragmentActivity) target).getSupportFragmentManager(), asked);
        } else if (target instanceof Fragment) {
            ask(((Fragment) target).getChildFragmentManager(), asked);
        } else if (target instanceof Activity) {
            ask(((Activity) target).getFragmentManager(), asked);
        } else {
            ask(((android.app.Fragment) target).getChildFragmentManager(), asked);
        }
    }

    private void ask(FragmentManager manager, String[] asked) {
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(asked, code);
    }

    private void ask(android.app.FragmentManager manager, String[] asked) {
        LegacyRequestFragment fragment = new LegacyRequestFragment();
        fragment.request = this;
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        manager.executePendingTransactions();
        fragment.requestPermissions(asked, code);
    }

    /**
     * The system's answer; an empty answer (a cancelled dialog) denies everything asked.
     */
    void onResult(String[] asked, int[] results) {
        List<String> denied = new ArrayList<>(undeclared);
        for (int index = 0; index < asked.length; index++) {
            if (index >= results.length || results[index] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[index]);
            }
        }
        finish(denied, true);
    }

    private void finish(List<String> denied, boolean manually) {
        if (callbacks == null) {
            return;
        }
        if (denied.isEmpty()) {
            callbacks.onPermissionsGranted(code, Arrays.asList(permissions), manually);
            return;
        }
        if (ui != null && (flags & FLAG_EXPLAIN_DENIAL) != 0) {
            ui.showRationale(context);
        }
        callbacks.onPermissionsDenied(code, denied, undeclared);
    }

    private static Context contextOf(Object target) {
        if (target instanceof Context) {
            return (Context) target;
        }
        if (target instanceof Fragment) {
            return ((Fragment) target).requireContext();
        }
        if (target instanceof android.app.Fragment) {
            return ((android.app.Fragment) target).getActivity();
        }
        throw new IllegalArgumentException("no request target: " + target);
    }

    private static List<String> declaredPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions == null
                    ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }

    public static final class Builder {
        Object target;
        String[] permissions = new String[0];
        DefaultUIFactory ui;
        int code;
        long flags;
        PermissionCallbacks callbacks;

        /** Host activity. */
        public Builder target(Activity activity) {
            target = activity;
            return this;
        }

        /** Host androidx fragment. */
        public Builder target(Fragment fragment) {
            target = fragment;
            return this;
        }

        /** Host framework fragment. */
        public Builder target(android.app.Fragment fragment) {
            target = fragment;
            return this;
        }

        /** Permissions to hold. */
        public Builder permissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /** UI shown on denial (with FLAG_EXPLAIN_DENIAL). */
        public Builder ui(DefaultUIFactory ui) {
            this.ui = ui;
            return this;
        }

        /** Request code handed back to the callbacks. */
        public Builder requestCode(int code) {
            this.code = code;
            return this;
        }

        /** FLAG_ constants of this class. */
        public Builder flags(long flags) {
            this.flags = flags;
            return this;
        }

        public Builder callbacks(PermissionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** Builds the request; request() runs it. */
        public PermissionsDog build() {
            if (target == null) {
                throw new IllegalStateException("no request target");
            }
            return new PermissionsDog(this);
        }
    }

    /**
     * Headless fragment that receives the result through an androidx host.
     */
    public static final class RequestFragment extends Fragment {
        PermissionsDog request;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system without its request: nothing to wait for.
            if (request == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) {
                PermissionsDog answered = request;
                request = null;
                answered.onResult(permissions, grantResults);
            }
        }
    }

    /**
     * Headless fragment that receives the result through a framework host.
     */
    @SuppressWarnings("deprecation")
    public static final class LegacyRequestFragment extends android.app.Fragment {
        PermissionsDog request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) {
                PermissionsDog answered = request;
                request = null;
                answered.onResult(permissions, grantResults);
            }
        }
    }
}
