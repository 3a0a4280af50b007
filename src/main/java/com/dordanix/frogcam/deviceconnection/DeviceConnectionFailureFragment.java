/*
 * Shows the device-connection failure screen: onCreate reads a failure reason from the fragment
 * arguments, and onCreateView uses it to choose the title, the description, the animated LED
 * drawable and whether Retry is shown. Taps on Support and Retry first report an analytics tap
 * event and then go to the host activity through FailureFragmentListener. onAttach enforces that
 * the host implements that interface. Without arguments the reason stays NONE, which matches no
 * case in the switch.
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
import android.widget.TextView;

import app.drawable.AppLayoutIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import analytics.event.EventBuilder;

import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.SkinStringResolver;

public class DeviceConnectionFailureFragment extends BaseFragment {
    //region Private Member Variables
    private FailureFragmentListener listener;
    /**
     * Replaced in onCreate from the "failureReason" argument; NONE remains only when the fragment
     * has no arguments.
     */
    private DeviceConnectionActivity.FailureReason failureReason = DeviceConnectionActivity.FailureReason.NONE;
    //endregion

    //region Private Methods
    /**
     * Notify the Activity that the user tapped "Retry".
     */
    private void notifyRetry() {
        // listener is only assigned in onAttach, so the check covers a tap that arrives before
        // attachment.
        if (listener != null) {
            listener.onRetryRequested();
        }
    }

    /**
     * Notify the Activity that the user tapped "Support".
     */
    private void notifySupport() {
        if (listener != null) {
            listener.onSupportRequested();
        }
    }
    //endregion

    //region Public Methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast: a host that does not implement the listener gets the error logged with
            // both class names and rethrown, so the fragment never runs without a callback target.
            listener = (FailureFragmentListener) context;
        } catch (ClassCastException e) {
            Log.e(DeviceConnectionFailureFragment.class.getCanonicalName(), context.toString() +
                    " must implement " + FailureFragmentListener.class.getCanonicalName());
            throw e;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The key must match the one the creator of the fragment uses when building the
            // arguments bundle.
            failureReason = (DeviceConnectionActivity.FailureReason) args.getSerializable("failureReason");
            int connectionAttempts = args.getInt("connectionAttempts");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SkinStringResolver skinResolver = SkinStringResolver.getInstance();

        View rootView = inflater.inflate(AppLayoutIds.deviceconnection_failure_fragment, container, false);

        final TextView textTitle = (com.dordanix.frogcam.base.TextView) rootView.findViewById(ViewIds.text_title);
        final TextView textDescription = (com.dordanix.frogcam.base.TextView) rootView.findViewById(ViewIds.text_description);
        final ImageView imageLed = (ImageView) rootView.findViewById(ViewIds.image_led);
        final Button buttonSupport = (Button) rootView.findViewById(ViewIds.button_support);
        // Each button reports a fixed event id together with its visible label, then forwards the
        // tap to the host.
        buttonSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Support", buttonSupport.getText().toString()));
                notifySupport();
            }
        });

        final Button buttonRetry = (Button) rootView.findViewById(ViewIds.button_retry);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Retry", buttonRetry.getText().toString()));
                notifyRetry();
            }
        });

        String titleText = "";
        String descriptionText = "";
        Context ctx = FrogCamApplication.getAppContext();
        // TOKEN_TIMEOUT, NEEDS_ACTIVATION and TIMEOUT share the timeout texts; API_REQUEST is the
        // only case using the green-off LED. With NONE no case matches, so both texts stay empty
        // and the LED keeps the background set in the layout.
        switch (failureReason) {
            case TOKEN_TIMEOUT:
            case NEEDS_ACTIVATION:
            case TIMEOUT:
                titleText = getString(StringResources.deviceconnection_failure_timeout_title);
                descriptionText = skinResolver.resolveResId(ctx, StringResources.deviceconnection_failure_timeout_description);

                imageLed.setBackground(getResources().getDrawable(DrawableIds.deviceconnection_device_led_green_red_animated));
                break;

            case CAMERA_REGISTERED:
                // For a camera that is already registered only Support remains;
                // PRODUCT_NOT_ALLOWED hides Retry the same way.
                buttonRetry.setVisibility(View.GONE);

                titleText = skinResolver.resolveResId(ctx, StringResources.deviceconnection_failure_camera_registered_title);
                descriptionText = skinResolver.resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_failure_camera_registered_description);

                imageLed.setBackground(getResources().getDrawable(DrawableIds.deviceconnection_device_led_green_red_animated));
                break;

            case API_REQUEST:
                titleText = getString(StringResources.deviceconnection_failure_api_request_title);
                descriptionText = skinResolver.resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_failure_api_request_description);

                imageLed.setBackground(getResources().getDrawable(DrawableIds.deviceconnection_device_led_green_off_animated));
                break;

            case PRODUCT_NOT_ALLOWED:
                buttonRetry.setVisibility(View.GONE);

                titleText = getString(StringResources.deviceconnection_failure_product_not_allowed_title);
                descriptionText = skinResolver.resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_failure_product_not_allowed_description);

                imageLed.setBackground(getResources().getDrawable(DrawableIds.deviceconnection_device_led_green_red_animated));
                break;
        }

        textTitle.setText(titleText);
        textDescription.setText(descriptionText);

        // The cast needs an AnimationDrawable background: every listed case sets an animated
        // drawable, and otherwise the layout's own background is used.
        AnimationDrawable animLed = (AnimationDrawable) imageLed.getBackground();
        animLed.start();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the step-2 title and the screen-tracking call repeat each time
        // the screen comes back.
        getBaseActivity().setTitle(getString(StringResources.deviceconnection_actionbar_title_step2));
        ((FrogCamApplication) getBaseActivity().getApplication()).trackScreen(getScreenName(),
                getBaseActivity(), DeviceConnectionFailureFragment.class.getName());
    }

    @Override
    public String getScreenName() {
        // Passed to trackScreen in onResume as the analytics screen name.
        return "Cam Connection - Failure";
    }

    //endregion

    //region Private Definitions
    /**
     Callback interface for Fragment communication.
     */
    public interface FailureFragmentListener {
        /**
         * Implemented by the host activity and obtained by the cast in onAttach.
         */
        void onRetryRequested();
        void onSupportRequested();
    }
    //endregion
}
