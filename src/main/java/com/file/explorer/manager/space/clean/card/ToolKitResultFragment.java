/*
 * Builds a card's result page from its arguments. _id picks the toolbar title, the done message
 * and the native ad placement, and app_counts fills a plural count line. show_ad, together with
 * the ad service's state, decides whether an ad is shown. Last, a toolkit_result_pv event is
 * logged with from and to_result_type.
 */
package com.file.explorer.manager.space.clean.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.arch.core.module.SliceComponent;

import com.file.explorer.foundation.base.BaseFragment;
import com.file.explorer.foundation.service.NativeAdService;
import com.file.explorer.foundation.utils.StatisUtils;
import com.file.explorer.manager.space.clean.R;

import java.util.HashMap;

/**
 * Result page of a card, over the whole activity content. The arguments carry _id (1 boost,
 * 3 battery, 4 cpu), function, from, to_result_type, show_ad and the card's app_counts.
 */
public class ToolKitResultFragment extends BaseFragment {

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_toolkit_result, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle args = requireArguments();
    String function = args.getString("function");
    int count = args.getInt("app_counts");
    int title;
    int done;
    int placement;
    // Any _id other than 3 or 4 falls to the boost strings, including 1 and a missing key, which
    // reads as 0.
    switch (args.getInt("_id")) {
      case 3:
        title = R.string.app_card_battery_saver;
        done = R.string.toolkit_result_battery;
        placement = R.string.PFM_ResultPage_BatterySaver_native;
        break;
      case 4:
        title = R.string.app_card_cpu_cooler;
        done = R.string.toolkit_result_cpu;
        placement = R.string.PFM_ResultPage_CpuCooler_native;
        break;
      default:
        title = R.string.app_card_phone_boost;
        done = R.string.toolkit_result_boost;
        placement = R.string.PFM_ResultPage_Boost_native;
        break;
    }
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setTitle(title);
    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    // The toolbar's back arrow acts as a back press on the hosting activity.
    toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
    ((TextView) view.findViewById(R.id.tv_result_done)).setText(done);
    ((TextView) view.findViewById(R.id.tv_result_count))
        .setText(getResources().getQuantityString(R.plurals.toolkit_result_apps, count, count));
    // The native ad shows only when the card allowed it and the service has one ready.
    NativeAdService adService = SliceComponent.getDefault().getSlice(NativeAdService.class);
    // The null check comes before isEnabled because getSlice can return null here. The placement
    // string comes from the chosen resource and is passed unchanged to both isAdReady and showAd.
    if (args.getBoolean("show_ad") && adService != null && adService.isEnabled()
        && adService.isAdReady(function, getString(placement))) {
      adService.showAd(requireActivity(), function, getString(placement));
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("from", args.getString("from"));
    params.put("to_result_type", args.getString("to_result_type"));
    // A missing from or to_result_type argument goes into the map as a null value.
    StatisUtils.logEventWithParams(getContext(), "toolkit_result_pv", params);
  }
}
