/*
 * Runs a timed card screen over a Lottie view, a status text and a LoadPointTextView, using
 * appCount, resultDelay and realFunction from BaseCardFragment. When realFunction is false and
 * appCount is positive, onActivityCreated loops the battery animation and the dots until a
 * ValueAnimator lasting appCount * resultDelay ends; otherwise it goes straight to setupContent.
 * setupContent posts CardEvent(3), swaps in a one-shot completion animation and calls
 * showResult(3, "BATTERY") when it ends. A BackEvent pauses or resumes both animations while the
 * fragment is registered on the EventBus, from onViewCreated to onDestroyView.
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
@Link("/battery")
public final class BatterySaverFragment extends BaseCardFragment implements EventObserver<BackEvent> {
  /**
   * Set from the "from" argument by BatterySaverFragment$Injector; null when the fragment has no
   * arguments.
   */
  @LinkQuery("from")
  public String fromSource;

  @LinkQuery("to_result_type")
  public String resultType;

  @LinkQuery("title")
  public String pageTitle;

  /**
   * Created only on the progress path, so it stays null when onActivityCreated goes straight to
   * setupContent.
   */
  public ValueAnimator animator;
  public TextView statusText;
  public LottieAnimationView animationView;
  public LoadPointTextView loadPointView;
  public int progress = 0;

  @Override
  public void showResult(int id, String functionName) {
    super.showResult(id, functionName);
  }

  private void startProgressAnimation(){
    animationView.playAnimation();
    // Works as a timer: no update listener reads its values, only the end listener acts. With
    // appCount 4 and resultDelay 500 the run lasts 4 * 500 = 2000 ms.
    animator = ValueAnimator.ofInt(1, appCount + 1).setDuration(appCount * resultDelay);
    loadPointView.startAnimation();
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The dots are stopped and hidden before the completion state is shown.
        loadPointView.stopAnimation();
        setupContent();
      }
    });
    animator.start();
  }

  @Override public void setupContent() {
    EventBus.getDefault().post(new CardEvent(3, null));
    statusText.setText(R.string.app_action_completed);
    // A repeat count of 0 lets the completion animation play once, so its end listener, and with
    // it showResult, can fire; the progress path had set it to repeat forever.
    animationView.setRepeatCount(0);
    animationView.setAnimation("completed/data.json");
    animationView.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        showResult(3, "BATTERY");
      }
    });
    animationView.playAnimation();
  }

  @Override public void onEvent(BackEvent event) {
    // State 1 pauses; any other state resumes.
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

  @Override public void onDestroyView() {
    animationView.cancelAnimation();
    // Listeners first: cancel() would run the end listener, which shows the completion.
    if (animator != null) {
      animator.removeAllListeners();
      animator.cancel();
    }
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EventBus.getDefault().register(this);
    statusText = view.findViewById(R.id.hibernate);
    animationView = view.findViewById(R.id.lottieView);
    animationView.setRepeatMode(LottieDrawable.RESTART);
    loadPointView = view.findViewById(R.id.loadPointView);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A real run, or no apps at all, skips the progress stage.
    if (realFunction || appCount <= 0) {
      setupContent();
    } else {
      animationView.setRepeatCount(LottieDrawable.INFINITE);
      // The assets must be set before startProgressAnimation calls playAnimation.
      animationView.setImageAssetsFolder("battery/images");
      animationView.setAnimation("battery/data.json");
      startProgressAnimation();
    }
    StatisUtils.logEvent(getContext(), "saver_saving_pv");
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_battery, container, false);
  }
}
