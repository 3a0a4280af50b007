/*
 * Builds the welcome screen, which offers view, connect, record, tour and buy actions. onAttach
 * takes the host context as the WelcomeListener, and onCreate asks the base activity to ensure a
 * login. onCreateView inflates the layout, sets the wording of the connect and buy buttons, and
 * wires five buttons. Each tap reports an analytics event carrying the button's visible text, then
 * forwards to the matching listener method. Button visibility comes first from session data and
 * then from configuration flags that can only hide. onResume hides the action bar and tracks the
 * screen view.
 */
package com.dordanix.frogcam.authentication.welcome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import analytics.event.EventBuilder;
import app.device.api.DeviceKind;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.api.data.device.CameraType;
import com.dordanix.frogcam.base.utilities.CameraUtils;

public class WelcomeFragment extends BaseFragment {

    /**
     * Callbacks the host receives, one per welcome button; onAttach uses the host context itself
     * as the implementation.
     */
    public interface WelcomeListener {
        void onView();
        void onConnect();
        void onRecord();
        void onTour();
        void onBuy();
    }

    /**
     * Set in onAttach and null before that; every request method checks it, so a tap with no
     * listener is dropped silently.
     */
    private WelcomeListener listener = null;

    public WelcomeFragment() {

    }

    /**
     * Forwards a buy tap to the host; the other four request methods follow the same null-checked
     * pattern.
     */
    private void requestBuy() {
        if(listener != null) {
            listener.onBuy();
        }
    }

    private void requestConnect() {
        if(listener != null) {
            listener.onConnect();
        }
    }

    private void requestView() {
        if(listener != null) {
            listener.onView();
        }
    }

    private void requestRecord() {
        if(listener != null) {
            listener.onRecord();
        }
    }

    private void requestTour() {
        if(listener != null) {
            listener.onTour();
        }
    }

    @Override
    public String getScreenName() {
        // Name reported to screen tracking in onResume.
        return "Welcome";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here, with a message naming the
            // required interface.
            this.listener = (WelcomeListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + WelcomeListener.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view is built; the result of ensureLoggedIn is not used here.
        getBaseActivity().ensureLoggedIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Configuration and session both come from the UserSession singleton; the configuration
        // supplies the feature flags applied at the end of this method.
        final AppConfiguration configuration = UserSession.getInstance().getProfile();
        final View view = inflater.inflate(AppLayoutIds.welcome_fragment, container, false);
        final UserSession session = UserSession.getInstance();

        // True when the session's default country uses hardware devices; together with the
        // IP-camera recorder flag it selects the branch below.
        final boolean hardwareCountry = session.getDefaultCountry().getDeviceKind() == DeviceKind.HARDWARE;
        final boolean hasIPCamera = session.hasDeviceOfType(CameraType.IPCAM, false);
        // Null-safe: a null package array counts the same as an empty one.
        final boolean hasPackages = session.getPackages() != null && session.getPackages().length > 0;
        // Only used for the record button, and only when the hardware branch is not taken.
        final boolean hasLocalCamera = CameraUtils.hasAnyCamera(getBaseActivity().getBaseContext());

        // Button visibility depends on the country's device kind, the user's cameras and packages
        // and the app configuration.
        final Button viewButton = (com.dordanix.frogcam.base.Button)view.findViewById(ViewIds.camera_overview_button);
        // The tapped view is cast to the app Button so that the event records the label the user
        // actually saw.
        viewButton.setOnClickListener((v) -> {
            final Button button = (com.dordanix.frogcam.base.Button)v;
            FrogCamApplication.getInstance().getEventDispatcher().report(
                    new EventBuilder().eventForButtonTapEvent("View", button.getText().toString()));

            requestView();
        });

        final Button buttonAddCamera = (com.dordanix.frogcam.base.Button)view.findViewById(ViewIds.connect_cam_button);
        // Once the user already has an IP camera, the connect button switches to the "further
        // camera" wording.
        final int ipCamButtonTextId = hasIPCamera ?
            StringResources.welcome_connect_further_cam_button_string : StringResources.welcome_connect_cam_button_string;
        buttonAddCamera.setText(SkinStringResolver.getInstance()
                .resolveResId(FrogCamApplication.getAppContext(), ipCamButtonTextId));

        buttonAddCamera.setOnClickListener((v) -> {
            final Button button = (com.dordanix.frogcam.base.Button)v;
            FrogCamApplication.getInstance().getEventDispatcher().report(
                    new EventBuilder().eventForButtonTapEvent("Connect", button.getText().toString()));

            requestConnect();
        });

        final Button buttonBuyCamera = (com.dordanix.frogcam.base.Button)view.findViewById(ViewIds.buy_cam_button);
        // The buy wording switches to "further" if the user has either an IP camera or any
        // package.
        final int buyButtonTextId = hasIPCamera || hasPackages ?
            StringResources.welcome_buy_further_cam_button_string : StringResources.welcome_buy_cam_button_string;

        buttonBuyCamera.setText(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), buyButtonTextId));
        buttonBuyCamera.setOnClickListener((v) -> {
            final Button button = (com.dordanix.frogcam.base.Button)v;
            FrogCamApplication.getInstance().getEventDispatcher().report(
                    new EventBuilder().eventForButtonTapEvent("Buy", button.getText().toString()));

            requestBuy();
        });

        final Button buttonRecordLocalCamera = (com.dordanix.frogcam.base.Button)view.findViewById(ViewIds.camera_record_button);
        buttonRecordLocalCamera.setOnClickListener((v) -> {
            final Button button = (com.dordanix.frogcam.base.Button)v;
            FrogCamApplication.getInstance().getEventDispatcher().report(
                    new EventBuilder().eventForButtonTapEvent("Record", button.getText().toString()));

            requestRecord();
        });

        final Button buttonTour = (com.dordanix.frogcam.base.Button)view.findViewById(ViewIds.tour_button);
        buttonTour.setOnClickListener((v) -> {
            final Button button = (com.dordanix.frogcam.base.Button)v;
            FrogCamApplication.getInstance().getEventDispatcher().report(
                    new EventBuilder().eventForButtonTapEvent("Tour", button.getText().toString()));

            requestTour();
        });

        // In this branch connect is always shown and record is always hidden. Buy hides only when
        // packages exist but there is no IP camera. For example, hasIPCamera=false with
        // hasPackages=true leaves connect visible and buy gone.
        if(hardwareCountry && configuration.getIpCamAsRecorder()) {
            if(!hasIPCamera && !hasPackages) {
                buttonAddCamera.setVisibility(View.VISIBLE);
                buttonBuyCamera.setVisibility(View.VISIBLE);
                buttonRecordLocalCamera.setVisibility(View.GONE);

            } else if(!hasIPCamera && hasPackages) {
                buttonAddCamera.setVisibility(View.VISIBLE);
                buttonBuyCamera.setVisibility(View.GONE);
                buttonRecordLocalCamera.setVisibility(View.GONE);

            } else {
                buttonAddCamera.setVisibility(View.VISIBLE);
                buttonBuyCamera.setVisibility(View.VISIBLE);
                buttonRecordLocalCamera.setVisibility(View.GONE);
            }

        } else {
            // Outside the hardware case, connect and buy are hidden, and record depends only on
            // whether the device has a camera.
            buttonAddCamera.setVisibility(View.GONE);
            buttonBuyCamera.setVisibility(View.GONE);

            buttonRecordLocalCamera.setVisibility(hasLocalCamera ? View.VISIBLE : View.GONE);
        }

        // These overrides run after the branch and only ever hide, so a flag set to false wins
        // over whatever the branch chose.
        if(!configuration.getIpCamAsRecorder()) {
            buttonAddCamera.setVisibility(View.GONE);
            buttonBuyCamera.setVisibility(View.GONE);
        }

        if(!configuration.getSmartphoneAsRecorder()) {
            buttonRecordLocalCamera.setVisibility(View.GONE);
        }

        if(!configuration.getEcommerce()) {
            buttonBuyCamera.setVisibility(View.GONE);
        }

        if(!configuration.getTour()) {
            buttonTour.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats on every resume, so the action bar stays hidden when returning to this screen.
        getBaseActivity().hideActionBar();
        ((FrogCamApplication)getBaseActivity().getApplication()).trackScreen(
                getScreenName(), getBaseActivity(), WelcomeFragment.class.getName());
    }
}
