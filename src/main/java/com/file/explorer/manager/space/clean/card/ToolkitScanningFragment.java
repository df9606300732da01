/*
 * newInstance stores function and from as arguments. onViewCreated maps the function to an
 * animation folder and starts a looping Lottie animation and the loading-dots view. onDestroyView
 * stops both before the view goes away.
 */
package com.file.explorer.manager.space.clean.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.file.explorer.foundation.base.BaseFragment;
import com.file.explorer.manager.space.clean.R;

/**
 * Scanning page shown while the apps are fetched. It loops the function's animation with the
 * loading dots; an empty or unknown function scans as BOOST.
 */
public class ToolkitScanningFragment extends BaseFragment {
  public LottieAnimationView animationView;
  public LoadPointTextView loadPointView;

  public static ToolkitScanningFragment newInstance(String function, String from) {
    ToolkitScanningFragment fragment = new ToolkitScanningFragment();
    Bundle args = new Bundle();
    args.putString("function", function);
    args.putString("from", from);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_toolkit_scanning, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    String function = requireArguments().getString("function");
    // Example: "CPUCOOL" loads cpu/data.json and "BATTERY" loads battery/data.json. Anything else,
    // null included, loads boost/data.json; equals is called on the constant, so a null function
    // does not throw.
    String folder = "CPUCOOL".equals(function) ? "cpu" : "BATTERY".equals(function) ? "battery" : "boost";
    animationView = view.findViewById(R.id.lottieView);
    // INFINITE repeat keeps the animation running until onDestroyView cancels it.
    animationView.setRepeatCount(LottieDrawable.INFINITE);
    animationView.setAnimation(folder + "/data.json");
    animationView.playAnimation();
    loadPointView = view.findViewById(R.id.loadPointView);
    loadPointView.startAnimation();
  }

  @Override
  public void onDestroyView() {
    // This ends the endless loop and the dots animation when the view goes away; both fields are
    // set in onViewCreated, which runs before this.
    animationView.cancelAnimation();
    loadPointView.stopAnimation();
    super.onDestroyView();
  }
}
