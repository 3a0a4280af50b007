/*
 * Base activity for screens that host BaseFragment fragments. It moves fragments in and out of
 * containers and keeps their analytics connection in step: it disconnects the fragment being
 * covered or removed and connects the one that becomes visible. One shared progress fragment is
 * laid over the content, tracked by a flag plus its added state. On each resume it checks for a
 * user and token; if they are missing it runs one account sync at a time, then sends the user to
 * StartupActivity and finishes. Back presses are ignored while that sync runs, and also when the
 * top back stack fragment refuses back navigation.
 */
package com.dordanix.frogcam.base;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.arch.binding.token.UserToken;
import app.user.User;
import app.arch.binding.optional.DataStreams;
import app.account.AccountSync;
import analytics.event.EventBuilder;
import app.drawable.AnimIds;
import app.drawable.FrogCamApplication;
import app.connection.ConnectionCallbacks;

import com.google.android.gms.tagmanager.TagManager;

import io.reactivex.disposables.Disposable;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.utilities.ActionBarContentAnimator;
import com.dordanix.frogcam.startup.StartupActivity;
import com.evvoto.businesslogic.api.CloudException;

import org.koin.java.standalone.KoinJavaComponent;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Bundle key under which trackOnResume survives recreation of the activity.
     */
    private static final String TRACK_ON_RESUME_KEY = BaseActivity.class.getCanonicalName() + ".track_on_resume";
    /**
     * Supplies the IO and main-thread schedulers for the session sync, resolved from Koin when the
     * activity is constructed.
     */
    private DataStreams schedulers = KoinJavaComponent.get(DataStreams.class);
    private ActionBarContentAnimator actionBarHelper;
    /**
     * Subscription of the running session sync. Non-null and not disposed means a sync is in
     * flight, which stops restartSession from starting another and makes onBackPressed ignore
     * presses.
     */
    private Disposable pendingRequest = null;
    /**
     * A single progress overlay reused for every showProgress and hideProgress pair.
     */
    private LoadingFragment progressFragment = new LoadingFragment();
    /**
     * Set as soon as showProgress commits. Commit is asynchronous and isAdded stays false until
     * the transaction runs, so without this flag two quick calls could add the same fragment
     * twice.
     */
    private boolean progressShown = false;
    /**
     * Set by startActivityForResult so that onResume reconnects the bottom fragment that was
     * disconnected when the other activity opened. It stays set until setTrackOnResume(false).
     */
    private boolean trackOnResume = false;
    /**
     * Read only by pauseBottomScreenIfAllowed and isBackDisabled. When set, opening an activity
     * for result leaves the current fragment connected.
     */
    private boolean backDisabled = false;

    /**
     * Scans the fragment list from the last entry down, looking only at ConnectionCallbacks
     * fragments that report connected. With top false it returns the first one met; with top true
     * it returns the second one met. For example, with [A connected, B not, C connected], false
     * gives C and true gives A. It returns null when there is no list or too few fragments
     * qualify.
     */
    private ConnectionCallbacks findFragment(boolean top) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return null;
        }
        ConnectionCallbacks found = null;
        ConnectionCallbacks callbacks;
        boolean should;
        for (int i = fragments.size() - 1; i >= 0; --i) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment instanceof ConnectionCallbacks) {
                callbacks = (ConnectionCallbacks) fragment;
                if (callbacks.isConnected()) {
                    should = found == null;
                    // With top set, the first connected fragment is skipped and the next one is returned
                    if (!top) {
                        return callbacks;
                    } else if (!should) {
                        return callbacks;
                    }
                    found = callbacks;
                }
            }
        }
        return null;
    }

    /**
     * Called from every onResume. When the session check fails it starts the session restart,
     * which ends by leaving this activity, and reports false.
     */
    protected boolean checkReadiness() {
        if(isSessionReady()) {
            return true;
        }
        restartSession();
        return false;
    }

    /**
     * Checks if the activity contains an authorized session and redirects to StartupActivity if not.
     *
     * @return true if the current activity contains a valid session.
     */
    public boolean ensureLoggedIn() {
        // An uninitialized application sends the user to StartupActivity with a fade and finishes
        // this activity. Back is disabled first, which makes pauseBottomScreenIfAllowed skip its
        // disconnect.
        if (!FrogCamApplication.getInstance().isInitialized()) {
            setBackDisabled(true);
            startActivity(new Intent(this, StartupActivity.class));
            this.overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
            finish();
            return false;
        }
        return true;
    }

    /**
     * Used after a removal whose commit has not run yet, when the removed fragment may still be
     * listed. It skips the first connected fragment from the end and returns the next one.
     */
    protected ConnectionCallbacks findTopFragment() {
        return this.findFragment(true);
    }

    /**
     * Returns the last connected ConnectionCallbacks fragment in the list; this is the fragment
     * that pausing and resuming the screen act on.
     */
    protected ConnectionCallbacks findBottomFragment() {
        return this.findFragment(false);
    }

    protected boolean isBackDisabled() {
        return backDisabled;
    }

    /**
     * Hides the action bar only while it is showing, and in the same step calls the helper's show.
     * showActionBar does the mirror image, so the bar and the helper stay opposite.
     */
    public void hideActionBar() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            actionBar.hide();
            if (this.actionBarHelper != null) {
                this.actionBarHelper.show();
            }
        }
    }

    /**
     * Needs the focused view for its window token; with no focused view nothing happens.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideProgressAnimated() {
        this.hideProgress(true);
    }

    /**
     * Bit value 2 of the navigation mode turns on the session check, which then needs both a user
     * and a stored token. The default mode 2 has that bit set. A subclass returning 0, for
     * example, skips the check and always counts as ready.
     */
    protected boolean isSessionReady() {
        if ((getNavigationMode() & 2) != 0) {
            User user = UserSession.getInstance().getUser();
            UserToken token = FrogCamApplication.getSecureTokenStore().getUserToken();
            if (user == null || token == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A fragment that is still being removed counts as not shown, so hideProgress does not remove
     * it twice.
     */
    public boolean isProgressShown() {
        return progressFragment != null &&
                progressFragment.isAdded() &&
                !progressFragment.isRemoving();
    }

    public void removeFragment(BaseFragment fragment) {
        this.removeFragment(fragment, true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font handling to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Replaces fragment with the given one. Fragments replaced like that will not be added to the back stack.
     *
     * @param containerId fragment container resource id.
     * @param fragment new fragment to be displayed within given container.
     * @param tag fragment tag.
     */
    protected void replaceFragment(int containerId, BaseFragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only a connected new fragment takes over analytics, so only then is the current fragment
        // disconnected. The class check keeps a replacement of the same type from closing the
        // screen.
        if(fragment.isConnected()) {
            // Disconnect primary fragment
            Fragment current = fragmentManager.findFragmentById(containerId);
            if (current != null) {
                if (current instanceof ConnectionCallbacks &&
                        !current.getClass().equals(fragment.getClass())) {
                    ((ConnectionCallbacks) current).disconnect();
                }
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(AnimIds.fade_in, AnimIds.fade_out);
        transaction.replace(containerId, fragment, tag);
        transaction.commit();
        // commit only schedules the transaction, so connect runs before the new fragment is
        // attached.
        if(fragment.isConnected()) {
            fragment.connect();
        }
    }

    protected void replaceFragment(int containerId, BaseFragment fragment) {
        this.replaceFragment(containerId, fragment, null);
    }

    /**
     * With an empty back stack this goes straight to the framework's back handling. That skips
     * this class's onBackPressed checks and its analytics event.
     */
    public void navigateBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            switchToPreviousFragment();
        } else {
            super.onBackPressed();
        }
    }

    public void setTrackOnResume(boolean value) {
        this.trackOnResume = value;
    }

    public void switchToPreviousFragment() {
        // The pop runs immediately, so the fragment list scanned below already reflects it.
        getSupportFragmentManager().popBackStackImmediate();

        ConnectionCallbacks top = null;
        ConnectionCallbacks bottom = null;

        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null) {
            // The last ConnectionCallbacks fragment becomes top, connected or not. The next
            // connected one below it becomes bottom and gets the connection if top was connected.
            for (int i = frags.size() - 1; i >= 0; --i) {
                final Fragment fragment = frags.get(i);
                if (fragment != null && fragment instanceof ConnectionCallbacks) {
                    final ConnectionCallbacks connectable = (ConnectionCallbacks) fragment;
                    if (top == null) {
                        top = connectable;
                    } else if (connectable.isConnected()) {
                        bottom = connectable;
                        break;
                    }
                }
            }

            if (top != null && top.isConnected()) {
                top.disconnect();
                if (bottom != null) {
                    bottom.connect();
                }
            }
        }
    }

    public void setBackDisabled(boolean disabled) {
        backDisabled = disabled;
    }

    public void restartSession() {
        AccountSync sync = KoinJavaComponent.get(AccountSync.class);
        // Starts at most one sync at a time; a call while one is in flight does nothing.
        if (pendingRequest == null || pendingRequest.isDisposed()) {
            showProgress();
            // The sync runs on the IO scheduler and its result arrives on the main thread.
            // onErrorComplete turns a failure into completion, so the action below runs whether
            // the sync succeeded or failed.
            pendingRequest = sync.sync()
                    .subscribeOn(schedulers.getIo())
                    .observeOn(schedulers.getMainThread())
                    .onErrorComplete()
                    .subscribe(() -> {

                        // Every completion is treated as revoked auth: the event is sent, the
                        // progress is removed without animation, the request is cleared and the
                        // user is moved to StartupActivity.
                        FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForAuthRevoked());

                        hideProgress(false);

                        pendingRequest = null;
                        BaseActivity.this.startActivity(new Intent(BaseActivity.this, StartupActivity.class));
                        BaseActivity.this.overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
                        BaseActivity.this.finish();
                    });
        }
    }
    public void showActionBar() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
            if (this.actionBarHelper != null) {
                this.actionBarHelper.hide();
            }
        }
    }

    @Override
    public void finish() {
        // Disconnects the bottom fragment before the activity finishes, so its close-screen event
        // is reported first.
        pauseBottomScreen();
        super.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        pauseBottomScreen();
        super.finishActivity(requestCode);
    }

    public void showProgress() {
        if(!progressFragment.isAdded() && !progressShown) {
            progressShown = true;
            // Added over android.R.id.content with swapFragment, so the overlay sits on top of
            // whatever is shown without replacing it.
            this.swapFragment(android.R.id.content, progressFragment);
        }
    }

    /**
     * Unlike pauseBottomScreenIfAllowed, this ignores backDisabled.
     */
    public void pauseBottomScreen() {
        ConnectionCallbacks callbacks = this.findBottomFragment();
        if (callbacks != null) {
            callbacks.disconnect();
        }
    }

    public void popToFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();

        // With flags 0 the entry named tag is kept and only the entries above it are popped. The
        // analytics connection then moves from the new top BaseFragment to the target.
        manager.popBackStackImmediate(tag, 0);

        BaseFragment top = null;
        BaseFragment current = null;

        List<Fragment> frags = manager.getFragments();
        if (frags != null) {
            for (int i = frags.size() - 1; i >= 0; --i) {
                final Fragment fragment = frags.get(i);
                if (fragment != null && fragment instanceof BaseFragment) {
                    final BaseFragment base = (BaseFragment)fragment;
                    if (top == null) {
                        top = base;
                    } else if (Strings.isNullOrEmpty(tag)) {
                        if (i == 0) {
                            current = base;
                        }
                    } else if (tag.equals(base.getTag())) {
                        current = base;
                        break;
                    }
                }
            }
        }

        if (top != null && top.isConnected()) {
            top.disconnect();

            if (current != null) {
                current.connect();
            }
        }
    }

    public void resumeBottomScreen() {
        ConnectionCallbacks callbacks = this.findBottomFragment();
        if (callbacks != null) {
            callbacks.connect();
        }
    }

    public void pauseBottomScreenIfAllowed() {
        if(!backDisabled) {
            ConnectionCallbacks callbacks = this.findBottomFragment();
            if (callbacks != null) {
                callbacks.disconnect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Presses are ignored while a session sync is in flight.
        if (pendingRequest != null && !pendingRequest.isDisposed()) {
            return;
        }

        FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Back - HW", null));
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            // For entries made by pushFragment the entry name equals the fragment tag. That lets
            // the top entry's fragment be found by name and asked whether back is allowed.
            int index = getSupportFragmentManager().getBackStackEntryCount() - 1;
            FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(index);
            if (backEntry != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(backEntry.getName());
                if (fragment != null && fragment instanceof BaseFragment) {
                    if (!((BaseFragment) fragment).isBackNavigable()) {
                        return;
                    }
                }
            }
        }
        this.navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHomeButtonEnabled(true);

        if (savedInstanceState != null) {
            // Restores the flag so reconnection still happens after the activity was recreated
            // while another activity was open for result.
            trackOnResume = savedInstanceState.getBoolean(TRACK_ON_RESUME_KEY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reconnects before the readiness check, which may start the restart flow.
        if (trackOnResume) {
            resumeBottomScreen();
        }

        checkReadiness();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TRACK_ON_RESUME_KEY, trackOnResume);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created once per instance; later onStart calls reuse it.
        if (this.actionBarHelper == null) {
            this.actionBarHelper = new ActionBarContentAnimator(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Asks Tag Manager to send its queued data each time the activity stops.
        TagManager service = TagManager.getInstance(FrogCamApplication.getAppContext());
        service.dispatch();
    }

    @Override
    public void setTitle(int titleId) {
        // Goes through setTitle(CharSequence), which only updates the action bar title.
        this.setTitle(this.getString(titleId));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Marks the activity for reconnection, then disconnects the bottom fragment unless back is
        // disabled, before the other activity opens.
        trackOnResume = true;
        pauseBottomScreenIfAllowed();
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Removes the fragment.
     *
     * @param fragment the fragment to be removed.
     */
    public void removeFragment(BaseFragment fragment, boolean trackable) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // trackable only picks the exit animation: fade-out when true, none when false.
        if (trackable)
            transaction.setCustomAnimations(0, AnimIds.fade_out);
        transaction.remove(fragment);
        transaction.commit();

        // commit is asynchronous, so the removed fragment may still be listed; findTopFragment
        // skips the first connected fragment for that reason.
        if (fragment.isConnected()) {
            // Disconnect current fragment
            fragment.disconnect();

            // Attempt to connect fragment below current if any present
            ConnectionCallbacks top = findTopFragment();
            if (top != null) {
                top.connect();
            }
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(enabled);
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void pushFragment(int containerId, BaseFragment fragment) {
        this.pushFragment(containerId, fragment, null);
    }

    /**
     * Replaces fragment with the given one. Fragments replaced like that will be added to the back
     * stack and current visible fragment will be disconnected.
     *
     * @param containerId fragment container resource id.
     * @param fragment new fragment to be displayed within given container.
     * @param tag fragment tag.
     */
    public void pushFragment(int containerId, BaseFragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The key is both the fragment tag and the back stack name. For example, with no tag,
        // class a.Foo and two entries it is "a.Foo_2". onBackPressed and popToFragment find
        // fragments through it.
        String key = !Strings.isNullOrEmpty(tag) ? tag : fragment.getClass().getCanonicalName() + "_"  + fragmentManager.getBackStackEntryCount();
        if(fragment.isConnected()) {
            Fragment current = fragmentManager.findFragmentById(containerId);
            if (current != null) {
                // Unlike replaceFragment, there is no same-class check here.
                if (current instanceof ConnectionCallbacks) {
                    ((ConnectionCallbacks) current).disconnect();
                }
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The last two animations play when this entry is popped.
        transaction.setCustomAnimations(AnimIds.slide_in_right, AnimIds.slide_out_left, AnimIds.slide_in_left, AnimIds.slide_out_right);
        transaction.replace(containerId, fragment, key);
        transaction.addToBackStack(key);
        transaction.commit();
        // Runs the transaction now so the new fragment is attached before connect.
        fragmentManager.executePendingTransactions();
        // Connect new fragment
        if(fragment.isConnected()) {
            fragment.connect();
        }
    }

    /**
     * Adds the fragment over the existing one instead of replacing it, with a fade-in and no exit
     * animation, and does not put it on the back stack.
     */
    public void swapFragment(int containerId, BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //Check if fragment has tracking ability
        if(fragment.isConnected()) {
            // Disconnect primary fragment
            Fragment current = fragmentManager.findFragmentById(containerId);
            if (current != null) {
                if (current instanceof ConnectionCallbacks &&
                        !current.getClass().equals(fragment.getClass())) {
                    ((ConnectionCallbacks) current).disconnect();
                }
            }
        }
        transaction.setCustomAnimations(AnimIds.fade_in, 0);
        transaction.add(containerId, fragment);
        transaction.commit();
        if(fragment.isConnected()) {
            fragment.connect();
        }
    }

    public void hideProgress(boolean animate) {
        // Returns when the overlay is absent or already leaving, so repeated calls do nothing.
        if(!this.isProgressShown()) return;

        progressShown = false;
        // animate becomes removeFragment's trackable flag: true fades out, false removes the
        // overlay at once.
        removeFragment(progressFragment, animate);
    }

    /**
     * Only a CloudException that reports an expired session counts; any other error, including
     * null, gives false.
     */
    public boolean isRecoverableCloudError(Throwable error) {
        if (error instanceof CloudException) {
            return ((CloudException) error).isSessionExpired();
        }
        return false;
    }

    /**
     *
     * @param delay In milliseconds.
     */
    public void showActionBarDelayed(int delay) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread. showActionBar runs there after delay milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(() -> showActionBar(), delay);
    }

    /**
     * Bit value 2 turns on the user-and-token check in isSessionReady; subclasses override this to
     * change it.
     */
    protected int getNavigationMode() {
        return 2;
    }
}
