/*
 * Google Maps view that keeps an enclosing ScrollView or ListView from taking over its gestures.
 * On touch down it finds the nearest such ancestor and disallows interception. On touch up it
 * allows interception again. Every event then goes on to the normal map dispatch.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.android.gms.maps.GoogleMapOptions;

public class MapView extends com.google.android.gms.maps.MapView {

    public MapView(Context context) {
        super(context);
    }

    private ViewParent getScrollableParent() {
        ViewParent v = getParent();

        // Stops at the first ScrollView or ListView, or returns null when the chain ends with
        // neither.
        while(!(v instanceof ScrollView || v instanceof ListView) && v != null) {
            v = v.getParent();
        }

        return v;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only down and up are matched; every other action passes through without changing the
        // parent's interception state.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Disallow the scrollable parent to intercept touch events.
                ViewParent svView = getScrollableParent();
                if(svView != null) {
                    svView.requestDisallowInterceptTouchEvent(true);
                }

                break;

            case MotionEvent.ACTION_UP:
                // Allow the scrollable parent to intercept touch events.
                ViewParent v = getScrollableParent();
                if(v != null) {
                    v.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        // Handle MapView's touch events.
        return super.dispatchTouchEvent(event);
    }

    public MapView(Context context, AttributeSet attr) {
        super(context, attr);

    }

    public MapView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }
}
