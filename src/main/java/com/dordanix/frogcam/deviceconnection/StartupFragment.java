/*
 * Shows the first step of device connection: a title, a description, a running LED animation and a
 * continue button. The hosting activity must implement StartupListener, which onAttach checks. A
 * tap on the button reports a tap event and then calls onContinue on that listener. onResume sets
 * the step 1 title and records the screen view.
 */
package com.dordanix.frogcam.deviceconnection;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import analytics.event.EventBuilder;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;

/**
 * Displays the initial screen of the device connection process.
 * Notifies the attached activity when the user continues.
 */
public class StartupFragment extends BaseFragment {

    /**
     * Set in onAttach to the host context; finishStep skips the callback while it is null.
     */
    private StartupListener listener = null;

    public interface StartupListener {
        public void onContinue();
    }

    /**
     * Continue the connection process.
     */
    private void finishStep() {
        if (listener != null) {
            listener.onContinue();
        }
    }

    @Override
    public String getScreenName() {
        return "Cam Connection - Startup";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast throws ClassCastException when the host does not implement StartupListener.
            // The error is logged and rethrown, so attaching to such a host fails at once rather
            // than later on a tap.
            listener = (StartupListener) context;
        } catch (ClassCastException e) {
            Log.e(StartupFragment.class.getCanonicalName(), context.toString() + " must implement " + StartupListener.class.getCanonicalName());
            throw e;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflate layout
        View view = inflater.inflate(AppLayoutIds.deviceconnection_startup_fragment, container, false);

        //set text
        TextView title = (TextView) view.findViewById(ViewIds.text_title);
        title.setText(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_startup_title));
        TextView descr = (TextView) view.findViewById(ViewIds.text_description);
        descr.setText(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_startup_description));

        //start led animation
        ImageView led = (ImageView) view.findViewById(ViewIds.image_led);
        // The LED image's background must be an AnimationDrawable, or this cast throws. start
        // begins the frame animation each time the view is created.
        AnimationDrawable ledAnimationDrawable = (AnimationDrawable) led.getBackground();
        ledAnimationDrawable.start();

        //add listeners
        final Button action = (Button) view.findViewById(ViewIds.button_action);
        // The event is reported first, with the button's current label as its text, and then the
        // listener is told to continue.
        action.setOnClickListener((resultClicked) -> {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Continue", action.getText().toString()));
            finishStep();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the step 1 title and the screen view are set again when the
        // user returns to this screen.
        getBaseActivity().setTitle(getString(StringResources.deviceconnection_actionbar_title_step1));
        FrogCamApplication app = (FrogCamApplication) getBaseActivity().getApplication();
        app.trackScreen(getScreenName(), getBaseActivity(), StartupFragment.class.getName());
    }
}
