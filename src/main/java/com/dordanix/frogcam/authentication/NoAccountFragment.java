/*
 * Shows the entry screen for visitors without an account, offering tour, login and register
 * buttons whose presence and actions come from the session profile's tour and registration flags.
 * Each button first reports a tap event, named after the button with its label as value, and then
 * forwards the request to the hosting activity, which must implement NoAccountListener. The tour
 * is a round trip: the activity receives this fragment in openTour and can call showTourFragment
 * to fade a TourFragment into the tour container.
 */
package com.dordanix.frogcam.authentication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.drawable.AnimIds;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import analytics.event.EventBuilder;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.tour.TourFragment;

/**
 * Main screen that is displayed to let the user define if they have an account or not.
 */
public class NoAccountFragment extends BaseFragment {


    /**
     * Implemented by the hosting context; onAttach throws if the context does not implement it.
     */
    public interface NoAccountListener {

        void openRegister();

        void openLogin2();

        void openTour(NoAccountFragment noAccountFragment);
    }

    // ****
    //
    // Initial Configuration/Data
    //
    // ****

    private NoAccountListener listener = null;

    // ****
    //
    // Constructors
    //
    // ****

    public NoAccountFragment() {

        // Required empty public constructor
    }

    /**
     * Asks the listener to open the login.
     */
    private void requestLogin() {
        // listener is only assigned in onAttach, so before attachment the request is silently
        // dropped.
        if (listener != null) {
            listener.openLogin2();
        }
    }

    /**
     * Start the registration process.
     */
    private void requestRegister() {
        if (listener != null) {
            listener.openRegister();
        }
    }

    /**
     * Request the tour to be launch.
     */
    private void requestTour() {
        // Passes this fragment so the host can call showTourFragment back on it.
        if (listener != null) {
            listener.openTour(this);
        }
    }

    /**
     * Add the tour fragment to the view.
     */
    public void showTourFragment() {
        // The child manager keeps the tour inside this fragment's own layout, and replace swaps
        // out any tour already in the container, so repeated calls still leave one TourFragment.
        FragmentManager childFragmentManager = getChildFragmentManager();
        TourFragment tourFragment = new TourFragment();

        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        //Add enter and exit transitions for fragments
        fragmentTransaction.setCustomAnimations(AnimIds.fade_in, AnimIds.fade_out);
        //Add the fragment into the container view!
        fragmentTransaction.replace(ViewIds.tour_container, tourFragment);
        // Back presses cannot undo this transaction, so the tour is left in place rather than
        // popped off a back stack.
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();
    }

    // ****
    //
    // Fragment Overrides
    //
    // ****

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrows with a message naming the interface the host is missing.
            listener = (NoAccountListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + NoAccountListener.class.getCanonicalName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppConfiguration config = UserSession.getInstance().getProfile();

        // Inflate the layout for this fragment.
        View baseAuthView = inflater
                .inflate(AppLayoutIds.authentication_no_account_fragment, container, false);

        // ---- Field Initializations ----

        Button tourButton = baseAuthView.findViewById(ViewIds.tour_button);
        // GONE rather than INVISIBLE, so a disabled tour leaves no empty gap in the layout.
        tourButton.setVisibility(config.getTour()? View.VISIBLE : View.GONE);
        tourButton.setOnClickListener(v -> {
            Button button = (Button)v;
            FrogCamApplication.getInstance()
                    .getEventDispatcher()
                    .report(new EventBuilder().eventForButtonTapEvent("Tour", button.getText().toString()));
            requestTour();
        });

        View.OnClickListener onLoginClickListener = v -> {
            Button button = (Button)v;
            FrogCamApplication.getInstance()
                    .getEventDispatcher()
                    .report(new EventBuilder().eventForButtonTapEvent("Login", button.getText().toString()));
            requestLogin();
        };
        View.OnClickListener onRegisterClickListener= v -> {
            Button button = (Button)v;
            FrogCamApplication.getInstance()
                    .getEventDispatcher()
                    .report(new EventBuilder().eventForButtonTapEvent("Register", button.getText().toString()));
            requestRegister();
        };

        // This flag drives two buttons: when true, login and register both show with their own
        // actions; when false, the login button is hidden and the register button is relabelled
        // and wired to login, leaving a single login entry point.
        Boolean accountCreationEnabled = config.getRegisterUser();

        Button loginButton = baseAuthView.findViewById(ViewIds.button_login);
        loginButton.setVisibility(accountCreationEnabled ? View.VISIBLE : View.GONE);
        loginButton.setOnClickListener(onLoginClickListener);

        Button registerButton = baseAuthView.findViewById(ViewIds.button_register);
        // The analytics label follows the listener, so with registration off a tap here is
        // reported as "Login".
        registerButton.setOnClickListener(accountCreationEnabled? onRegisterClickListener : onLoginClickListener);
        registerButton.setText(accountCreationEnabled ? StringResources.register_now : StringResources.no_account_login);

        return baseAuthView;
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so the action bar is hidden again even if a later
        // screen showed it.
        super.onResume();

        // Reset the toolbar to the expected state.
        getBaseActivity().hideActionBar();
        ((FrogCamApplication)getBaseActivity().getApplication()).trackScreen(
                getScreenName(), getBaseActivity(), NoAccountFragment.class.getName());
    }

    @Override
    public String getScreenName() {
        // Name passed to trackScreen in onResume.
        return "No Account";
    }
}
