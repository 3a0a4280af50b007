/*
 * Sizes a SurfaceView to the largest box that fits the parent's measure specs while keeping the
 * preview's aspect ratio, which defaults to 640x480. setPreviewSize stores new preview dimensions
 * and schedules a relayout, and onMeasure then recomputes the box from those fields.
 */
package com.dordanix.frogcam.streaming.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class RecorderPreviewSurfaceView extends SurfaceView {
    int previewWidth = 640;
    int previewHeight = 480;

    public RecorderPreviewSurfaceView(Context context) {
        super(context);
    }

    public RecorderPreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecorderPreviewSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Width and height should both be nonzero, because onMeasure divides by each of them in its
     * integer scaling.
     */
    public void setPreviewSize(final int width, final int height) {
        previewWidth = width;
        previewHeight = height;

        // The layout request is posted to run in a later UI thread pass.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        double screenProportions = (double) parentWidth / parentHeight;
        double previewProportions = (double) previewWidth / previewHeight;

        // Example: a parent of 1080x1920 has a ratio of 0.5625 and a 640x480 preview has 1.333, so
        // the else branch sets the height to 1080*480/640 = 810 and the view measures 1080x810;
        // integer division truncates any remainder.
        if(screenProportions > previewProportions) {
            parentWidth = parentHeight * previewWidth / previewHeight;
        } else {
            parentHeight = parentWidth * previewHeight / previewWidth;
        }

        setMeasuredDimension(parentWidth, parentHeight);
    }

}
