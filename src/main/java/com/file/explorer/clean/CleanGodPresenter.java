/*
 * Presenter for CleanGodActivity. start checks the model's permissions and either shows the clean
 * fragment at once or asks for them through PermissionsDog; a grant shows the fragment and a
 * denial closes the view. showAds separately loads a native and an interstitial ad for the clean
 * result page when those services are present and enabled. The model is a CleanGodModel created
 * here, and the view supplies the target that the permission request runs against.
 */
package com.file.explorer.clean;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.arch.app.components.AppContextLike;
import androidx.arch.app.components.Resource;
import androidx.arch.core.module.SliceComponent;
import androidx.fragment.app.Fragment;

import arch.talent.permissions.PermissionCallbacks;
import arch.talent.permissions.PermissionsDog;
import arch.talent.permissions.impls.DefaultUIFactory;

import com.file.explorer.foundation.service.AdService;
import com.file.explorer.foundation.service.InterstiAdService;
import com.file.explorer.foundation.service.NativeAdService;

import java.util.List;

public class CleanGodPresenter implements CleanGodContract.Presenter {

    public final CleanGodContract.UI view;
    public final CleanGodContract.Model model;

    public CleanGodPresenter(CleanGodContract.UI view) {
        this.view = view;
        this.model = new CleanGodModel();
    }

    /**
     * Each ad service is looked up as a slice and may be absent; a null or disabled one is
     * skipped. The ad loads use the view's context target, while the passed context only resolves
     * the placement strings.
     */
    @Override
    public void showAds(Context context, String from) {
        NativeAdService nativeAdService = SliceComponent.getDefault().getSlice(NativeAdService.class);
        if (null != nativeAdService && nativeAdService.isEnabled()) {
            nativeAdService.loadAd((Context) view.getContextTarget(), context.getString(R.string.PFM_ResultPage_Clean_native), false, from);
        }
        AdService interstitialAdService = SliceComponent.getDefault().getSlice(InterstiAdService.class);
        if (null != interstitialAdService && interstitialAdService.isEnabled()) {
            interstitialAdService.loadAd((Context) view.getContextTarget(), context.getString(R.string.PFM_ResultPage_Clean_interstitial), false, from);
        }
    }

    @Override
    public void start() {
        // This check passes flags 0, while the request below uses the model's flags.
        final boolean perm = PermissionsDog.hasPermissions(AppContextLike.getAppContext(),
                0, model.getRequestPermissions());
        if (perm) {
            view.showCleanFragment();
        } else {
            view.hideLoading();
            requestStoragePermission(view.hasPermission());
        }
    }

    @Override
    public void requestStoragePermission(boolean quiet) {
        // Quiet requests use code 72 and others 24; CleanGodActivity's hasPermission returns true,
        // so from there the code is 72.
        final int code = quiet ? 72 : 24;
        final Object context = view.getContextTarget();
        // The same request is built for each of the three target types handled here; any other
        // target type throws IllegalArgumentException.
        if (context instanceof Activity) {
            PermissionsDog.newBuilder()
                    .target((Activity) context)
                    .permissions(model.getRequestPermissions())
                    .ui(DefaultUIFactory.withRationale(Resource.getString(com.file.explorer.foundation.R.string.app_card_no_storage_permission)))
                    .requestCode(code)
                    .flags(model.getRequestFlags())
                    .callbacks(new PermissionCallbacks() {
                        @Override
                        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms, boolean manually) {
                            // Only a grant flagged as manual shows the fragment here; otherwise
                            // this callback does nothing.
                            if (manually) {
                                view.showCleanFragment();
                            }
                        }

                        @Override
                        public void onPermissionsDenied(int requestCode, @NonNull List<String> denied, @NonNull List<String> undeclared) {
                            // Any denial closes the screen.
                            view.close();
                        }
                    }).build().request();
        } else if (context instanceof Fragment) {
            PermissionsDog.newBuilder()
                    .target((Fragment) context)
                    .permissions(model.getRequestPermissions())
                    .ui(DefaultUIFactory.withRationale(Resource.getString(com.file.explorer.foundation.R.string.app_card_no_storage_permission)))
                    .requestCode(code)
                    .flags(model.getRequestFlags())
                    .callbacks(new PermissionCallbacks() {
                        @Override
                        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms, boolean manually) {
                            if (manually) {
                                view.showCleanFragment();
                            }
                        }

                        @Override
                        public void onPermissionsDenied(int requestCode, @NonNull List<String> denied, @NonNull List<String> undeclared) {
                            view.close();
                        }
                    }).build().request();
        } else if (context instanceof android.app.Fragment) {
            PermissionsDog.newBuilder()
                    .target((android.app.Fragment) context)
                    .permissions(model.getRequestPermissions())
                    .ui(DefaultUIFactory.withRationale(Resource.getString(com.file.explorer.foundation.R.string.app_card_no_storage_permission)))
                    .requestCode(code)
                    .flags(model.getRequestFlags())
                    .callbacks(new PermissionCallbacks() {
                        @Override
                        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms, boolean manually) {
                            if (manually) {
                                view.showCleanFragment();
                            }
                        }

                        @Override
                        public void onPermissionsDenied(int requestCode, @NonNull List<String> denied, @NonNull List<String> undeclared) {
                            view.close();
                        }
                    }).build().request();
        } else {
            throw new IllegalArgumentException("wrong type of target:" + context.getClass());
        }
    }
}
