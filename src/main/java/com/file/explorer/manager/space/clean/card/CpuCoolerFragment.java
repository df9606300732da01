/*
 * Runs a timed card screen over a Lottie view, a status text, a LoadPointTextView and a layout
 * guideline, using appCount, resultDelay and realFunction from BaseCardFragment. onViewCreated
 * loads the looping cpu animation, puts the guideline at 15% and logs a page view;
 * onActivityCreated then either times a progress stage of appCount * resultDelay or jumps to
 * completion. Completion moves the guideline to 29%, posts CardEvent(4), plays a one-shot
 * completion animation and calls showResult(4, "CPUCOOL") when it ends. A BackEvent pauses or
 * resumes the animations while the fragment is registered on the EventBus, from onViewCreated to
 * onDestroyView.
 */
package com.file.explorer.manager.space.clean.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.router.annotation.Forward;
import androidx.arch.router.annotation.Link;
import androidx.arch.router.annotation.LinkQuery;
import androidx.constraintlayout.widget.Guideline;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.file.explorer.event.BackEvent;
import com.file.explorer.event.CardEvent;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.event.bus.EventObserver;
import com.file.explorer.foundation.utils.StatisUtils;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.card.base.BaseCardFragment;
import com.file.explorer.manager.space.clean.card.master.ToolkitMasterActivity;

@Forward(ToolkitMasterActivity.class)
@Link("/cpu")
public final class CpuCoolerFragment extends BaseCardFragment implements EventObserver<BackEvent> {
  @LinkQuery("from")
  public String fromSource;

  @LinkQuery("to_result_type")
  public String resultType;

  @LinkQuery("title")
  public String pageTitle;

  public ValueAnimator animator;
  public TextView statusText;
  public LottieAnimationView animationView;
  public LoadPointTextView loadPointView;
  /**
   * Its percent is 0.15 while the progress stage runs and 0.29 once the completion state is shown.
   */
  public Guideline topGuideLine;

  @Override
  public void showResult(int id, String functionName) {
    super.showResult(id, functionName);

  }

  private void startProgressAnimation() {
    animationView.playAnimation();
    // Only the end listener acts on this animator; with appCount 3 and resultDelay 600 the stage
    // lasts 1800 ms.
    animator = ValueAnimator.ofInt(1, appCount + 1).setDuration(appCount * resultDelay);
    loadPointView.startAnimation();
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The guideline is moved here and on the direct path in onActivityCreated, because
        // setupContent itself leaves it alone.
        topGuideLine.setGuidelinePercent(0.29f);
        loadPointView.stopAnimation();
        setupContent();
      }
    });
    animator.start();
  }

  @Override
  public void setupContent() {
    EventBus.getDefault().post(new CardEvent(4, null));
    statusText.setText(R.string.app_action_completed);
    // Stops the looping cpu animation before the new composition is loaded.
    animationView.cancelAnimation();
    // Repeat count 0 lets the completion animation end, which is what triggers showResult.
    animationView.setRepeatCount(0);
    animationView.setAnimation("completed/data.json");
    animationView.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        showResult(4, "CPUCOOL");
      }
    });
    animationView.playAnimation();
  }

  @Override
  public void onEvent(BackEvent event) {
    // State 1 pauses both animations; any other state resumes them. animator is null when
    // completion was reached directly.
    if (event.state == 1) {
      animationView.pauseAnimation();
      if (animator != null) {
        animator.pause();
      }
    } else {
      animationView.resumeAnimation();
      if (animator != null) {
        animator.resume();
      }
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The progress stage needs at least one app and a non-real run; otherwise the screen goes
    // straight to completion.
    if (appCount > 0 && !realFunction) {
      animationView.playAnimation();
      startProgressAnimation();
    } else {
      topGuideLine.setGuidelinePercent(0.29f);
      setupContent();
    }

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_cpu, container, false);
  }

  @Override
  public void onDestroyView() {
    animationView.cancelAnimation();
    // Listeners first: cancel() would run the end listener, which shows the completion.
    if (animator != null) {
      animator.removeAllListeners();
      animator.cancel();
    }
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EventBus.getDefault().register(this);
    statusText = view.findViewById(R.id.hibernate);
    topGuideLine = view.findViewById(R.id.top_guide_line);
    topGuideLine.setGuidelinePercent(0.15f);
    animationView = view.findViewById(R.id.lottieView);
    animationView.setRepeatMode(LottieDrawable.RESTART);
    animationView.setRepeatCount(LottieDrawable.INFINITE);
    animationView.setImageAssetsFolder("cpu/images");
    animationView.setAnimation("cpu/data.json");
    loadPointView = view.findViewById(R.id.loadPointView);
    StatisUtils.logEvent(getContext(), "cooler_cooling_pv");
  }
}
