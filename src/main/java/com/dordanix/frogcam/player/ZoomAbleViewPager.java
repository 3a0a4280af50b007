package com.dordanix.frogcam.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The player's pager: swiping to the next camera or clip is switched off while the picture is zoomed. */
public class ZoomAbleViewPager extends ViewPager {
  private boolean paging = true;

  public ZoomAbleViewPager(Context context) {
    super(context);
  }

  public ZoomAbleViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPaging(boolean paging) {
    this.paging = paging;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return paging && super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return paging && super.onTouchEvent(event);
  }
}
