/*
 * Reports screen analytics for a fragment. connect sends an open-screen event and starts the
 * tracker; disconnect sends a close-screen event and tracks the screen name. Both act only when a
 * screen name is set and tracking is enabled, and the hosting BaseActivity decides when they are
 * called. Progress requests are forwarded to that activity. While resumed inside a
 * NavigationDrawerActivity, the fragment listens to back stack changes so it can lock the menu
 * whenever entries exist.
 */
package com.dordanix.frogcam.base;

import android.app.Activity;
import android.app.Application;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.event.EventBuilder;
import app.arch.binding.event.AnalyticsTracker;
import app.drawable.FrogCamApplication;
import app.connection.ConnectionCallbacks;
import app.menu.NavigationDrawerActivity;

import com.google.common.base.Strings;

import org.koin.java.standalone.KoinJavaComponent;

import kotlin.Lazy;

public class BaseFragment extends Fragment implements FragmentManager.OnBackStackChangedListener, ConnectionCallbacks {
    /**
     * Doubles as the connection state returned by isConnected. False makes the activity skip this
     * fragment in its analytics hand-offs.
     */
    protected boolean trackingEnabled = true;
    private String screenName = null;
    /**
     * Resolved from Koin on the first getValue, which happens in connect or disconnect.
     */
    protected Lazy<AnalyticsTracker> tracker = KoinJavaComponent.inject(AnalyticsTracker.class);

    /**
     * Gets base activity related with this fragment.
     * @return base activity related with this fragment.
     */
    public BaseActivity getBaseActivity() {
        Activity activity = this.getActivity();
        // null while the fragment is detached or when its host is not a BaseActivity.
        if (activity == null || !(activity instanceof BaseActivity)) {
            return null;
        }

        return (BaseActivity) activity;
    }

    /**
     * Gets application instance related with this fragment.
     * @return application instance related with this fragment.
     */
    public FrogCamApplication getAppInstance() {
        Activity activity = this.getActivity();
        Application application = activity != null ? activity.getApplication() : null;
        return application instanceof FrogCamApplication ? (FrogCamApplication) application : null;
    }

    public NavigationDrawerActivity getNavigationHost() {
        Activity activity = getBaseActivity();
        return activity instanceof NavigationDrawerActivity ? (NavigationDrawerActivity) activity : null;
    }

    public String getScreenName() {
        return screenName;
    }

    public void hideProgress() {
        BaseActivity activity = this.getBaseActivity();
        if (activity == null) {
            return;
        }
        activity.hideProgressAnimated();
    }


    public void showProgress() {
        BaseActivity activity = this.getBaseActivity();
        if (activity == null) {
            return;
        }
        activity.showProgress();
    }

    protected void updateNavigationState() {
        // Acts only for an added, visible, top-level fragment. The drawer is locked whenever the
        // back stack has entries: a count of 1 locks it, 0 unlocks it, and a missing manager
        // counts as 0.
        if (isAdded() && isVisible() && getParentFragment() == null) {
            FragmentManager fm = getFragmentManager();
            int count = fm != null ? fm.getBackStackEntryCount() : 0;
            NavigationDrawerActivity host = this.getNavigationHost();
            if (host != null) {
                host.setMenuLocked(count > 0);
                host.setHomeButtonEnabled(true);
            }
        }
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public void onBackStackChanged() {
        this.updateNavigationState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home press is reported and consumed in every case; it navigates back only when
            // isBackNavigable allows.
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Back - Nav", null));
            if(isBackNavigable()) {
                getBaseActivity().navigateBack();
                return true;
            }
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listener removal pairs with the registration in onResume under the same host check.
        if (this.getNavigationHost() != null) {
            this.getFragmentManager().removeOnBackStackChangedListener(this);
        }

        // Passing false removes any progress overlay without the fade-out when the fragment
        // pauses.
        this.hideProgress(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getNavigationHost() != null) {
            this.updateNavigationState();
            this.getFragmentManager().addOnBackStackChangedListener(this);
        }
    }

    @Override
    public boolean isConnected() {
        return this.trackingEnabled;
    }

    @Override
    public void connect() {
        String screen = this.getScreenName();
        // A screen without a name is never reported.
        if (!Strings.isNullOrEmpty(screen) && this.isConnected()) {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForOpenScreenEvent(screen));
            this.tracker.getValue().start();
        }
    }

    @Override
    public void disconnect() {
        if (!Strings.isNullOrEmpty(this.getScreenName()) && this.isConnected()) {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForCloseScreenEvent());
            this.tracker.getValue().track("Screen", this.getScreenName());
        }
    }

    public void hideProgress(boolean instant) {
        BaseActivity activity = this.getBaseActivity();
        if (activity == null) {
            return;
        }
        // The flag is passed on as the activity's animate flag, so false removes the overlay
        // without the fade-out.
        activity.hideProgress(instant);
    }

    public boolean isBackNavigable() {
        return true;
    }
}
