package com.dordanix.frogcam.player.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds the push-to-talk button; pulses (grows and shrinks) while the microphone is sending. */
public class PulseLayout extends FrameLayout {
  private ObjectAnimator pulse;

  public PulseLayout(Context context) {
    super(context);
  }

  public PulseLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void startPulse() {
    if (pulse == null) {
      pulse = ObjectAnimator.ofPropertyValuesHolder(this,
          PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.2f), PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.2f));
      pulse.setDuration(500);
      pulse.setRepeatCount(ValueAnimator.INFINITE);
      pulse.setRepeatMode(ValueAnimator.REVERSE);
    }
    if (!pulse.isStarted()) pulse.start();
  }

  public void stopPulse() {
    if (pulse != null) pulse.cancel();
    setScaleX(1f);
    setScaleY(1f);
  }
}
