/*
 * Shows a loading layout that swallows every touch and spins a progress image while visible.
 * onCreateView inflates the layout, finds the image and starts the animation; onPause stops it, so
 * onCreateView must have set the image field before the fragment pauses.
 */
package com.dordanix.frogcam.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

/**
 * Common loading fragment.
 */
public class LoadingFragment extends BaseFragment {

    private ImageView progressImage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppLayoutIds.loading_fragment, container, false);

        // consume all touches so they don't reach the views below
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progressImage = view.findViewById(ViewIds.progress_image);

        // add rotation animation to the image
        final RotateAnimation rotation = new RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        // Pivots at the image centre (0.5 of its own width and height) and turns 360 degrees every
        // 1000 ms, forever; the linear interpolator keeps the speed even, so the loop shows no
        // slowdown at each turn.
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(1000);
        progressImage.startAnimation(rotation);
        return view;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing in this class restarts the animation after this, since it is started only in
        // onCreateView.
        progressImage.clearAnimation();
    }
}
