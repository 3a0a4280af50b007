/*
 * Finishes the fade-out of the motion and noise hint label by hiding the label and clearing its
 * text when the animation ends.
 */
package com.dordanix.frogcam.cameraactivities;

import android.view.View;
import android.view.animation.Animation;

import com.dordanix.frogcam.base.TextView;

class FadeOutListener implements Animation.AnimationListener {

        final TextView view;

        FadeOutListener(CameraActivitiesAdapter cameraActivitiesAdapter, TextView v) {
            view = v;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // INVISIBLE rather than GONE keeps the label's space, so the list row does not change
            // height when the hint disappears.
            view.setVisibility(View.INVISIBLE);
            view.setText("");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
