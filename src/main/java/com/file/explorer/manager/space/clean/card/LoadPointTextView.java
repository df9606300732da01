/*
 * A TextView that cycles its text through one, two and three dots while animated and hides itself
 * when stopped. A single repeating ValueAnimator, built in the constructor, drives the text;
 * startAnimation shows the view and starts it, and stopAnimation cancels it and sets the view
 * GONE.
 */
package com.file.explorer.manager.space.clean.card;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class LoadPointTextView extends TextView {

  public ValueAnimator animator;

  public String[] frames = new String[]{
      " .", " ..", " ..."
  };

  public LoadPointTextView(Context context) {
    this(context, null);
  }

  public LoadPointTextView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LoadPointTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    if (animator == null) {
      // ofInt(0, 3) yields 0 to 3 inclusive, so index 3 % 3 = 0 wraps back to the single dot; one
      // cycle takes 1500 ms.
      animator = ValueAnimator.ofInt(0, 3).setDuration(1500);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          int index = (int) animation.getAnimatedValue();
          setText(frames[index % frames.length]);
        }
      });
    }
  }

  public void startAnimation() {
    setVisibility(VISIBLE);
    // The isRunning check keeps a second call from restarting the cycle.
    if (animator != null && !animator.isRunning()) {
      animator.start();
    }
  }

  public void stopAnimation() {
    if (animator != null) {
      animator.cancel();
    }
    setVisibility(GONE);
  }
}
