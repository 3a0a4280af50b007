package com.dordanix.frogcam.player;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/** Wraps a player page's video: pinching zooms its content between 1x and 4x and reports the factor. */
public class ScaleLayout extends FrameLayout {
  public interface ScaleListener {
    void onScale(float scale);

    void onScaleEnd(float scale);
  }

  private static final float MAX_SCALE = 4f;

  private final ScaleGestureDetector detector;
  private ScaleListener listener;
  private float scale = 1f;

  public ScaleLayout(Context context) {
    super(context);
    detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector d) {
        setScale(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector d) {
        if (listener != null) listener.onScaleEnd(scale);
      }
    });
  }

  public void setOnScaleListener(ScaleListener listener) {
    this.listener = listener;
  }

  public void resetScale() {
    setScale(1f, getWidth() / 2f, getHeight() / 2f);
  }

  private void setScale(float value, float focusX, float focusY) {
    scale = Math.max(1f, Math.min(MAX_SCALE, value));
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setPivotX(focusX);
      getChildAt(i).setPivotY(focusY);
      getChildAt(i).setScaleX(scale);
      getChildAt(i).setScaleY(scale);
    }
    if (listener != null) listener.onScale(scale);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return event.getPointerCount() > 1 || super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    detector.onTouchEvent(event);
    return true;
  }
}
