/*
 * Runs a timed card screen over a Lottie view, a status text and a LoadPointTextView, using
 * appCount, resultDelay and realFunction from BaseCardFragment. onViewCreated loads the looping
 * boost animation; onActivityCreated then starts a progress stage lasting appCount * resultDelay
 * when realFunction is false and appCount is positive, and otherwise calls setupContent at once.
 * setupContent posts CardEvent(1), swaps in a one-shot completion animation and calls
 * showResult(1, "BOOST") when it ends. A BackEvent pauses or resumes the animations while the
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
import androidx.arch.router.annotation.LinkQuery;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.file.explorer.event.BackEvent;
import com.file.explorer.event.CardEvent;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.event.bus.EventObserver;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.card.base.BaseCardFragment;

public final class PhoneBoostFragment extends BaseCardFragment implements EventObserver<BackEvent> {
  public ValueAnimator animator;
  public TextView statusText;
  public LottieAnimationView animationView;
  public LoadPointTextView loadPointView;

  @LinkQuery("from")
  public String fromSource;

  @LinkQuery("to_result_type")
  public String resultType;

  @LinkQuery("title")
  public String pageTitle;

  @Override
  public void showResult(int id, String functionName) {
    super.showResult(id, functionName);
  }

  private void startProgressAnimation() {
    animationView.playAnimation();
    // Acts as a timer whose end listener completes the card; appCount 2 with resultDelay 750 gives
    // 1500 ms.
    animator = ValueAnimator.ofInt(1, appCount + 1).setDuration(appCount * resultDelay);
    loadPointView.startAnimation();
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The completion state is set up before the dots are stopped and hidden.
        setupContent();
        loadPointView.stopAnimation();
      }
    });
    animator.start();
  }

  @Override
  public void setupContent() {
    statusText.setText(R.string.app_action_completed);
    EventBus.getDefault().post(new CardEvent(1, null));
    // Ends the looping boost animation before the completion composition replaces it.
    animationView.cancelAnimation();
    // With repeat count 0 the completion animation can end, which fires showResult.
    animationView.setRepeatCount(0);
    animationView.setAnimation("completed/data.json");
    animationView.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        showResult(1, "BOOST");
      }
    });
    animationView.playAnimation();
  }

  @Override
  public void onEvent(BackEvent event) {
    // State 1 pauses; any other state resumes. animator exists only if the progress stage was
    // started.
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
    // Progress needs a non-real run and at least one app; otherwise the completion state is shown
    // at once.
    if (!realFunction && appCount > 0) {
      startProgressAnimation();
    } else {
      setupContent();
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_boost, container, false);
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
    animationView = view.findViewById(R.id.lottieView);
    animationView.setRepeatMode(LottieDrawable.RESTART);
    animationView.setRepeatCount(LottieDrawable.INFINITE);
    animationView.setImageAssetsFolder("boost/images");
    animationView.setAnimation("boost/data.json");
    loadPointView = view.findViewById(R.id.loadPointView);
  }
}
