package com.file.explorer.manager.space.clean.splash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.file.explorer.foundation.constants.Features;
import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.manager.space.clean.R;

/**
 * Privacy page of the first start. Accepting it hides the page on later starts and hands on to
 * the host's showAdOrNavigate. The host must implement ISplashAction.
 */
public class PrivacyFragment extends Fragment {

    public ISplashAction splashAction;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        splashAction = (ISplashAction) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_privacy, container, false);
        view.findViewById(R.id.privacy_accept).setOnClickListener(v -> {
            KeyValueStore.get("app").put(Features.Keys.START_PAGE_VISIBLE, false);
            splashAction.showAdOrNavigate();
        });
        return view;
    }
}
