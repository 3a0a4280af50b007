/*
 * Hosts the account screen in a navigation-drawer activity, with AccountFragment as the base
 * content and the change-password, two-factor settings and time-zone fragments pushed into the
 * same container when the fragment's callbacks ask for them. The activity keeps its own reference
 * to the account fragment and carries it across recreation through the fragment manager's saved
 * state, so a saved time zone can be handed back to it. As a DeviceStatusView it stores the code
 * handler given by setCodeHandler and passes it to the auth presenter with each activity result.
 * Subscribing and unsubscribing on the presenter bracket code listening, and onDestroy always
 * unsubscribes.
 */
package com.dordanix.frogcam.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.drawable.AnimIds;
import app.drawable.ViewIds;
import app.menu.NavigationDrawerActivity;
import app.mfa.settings.SettingsFragment;
import app.client.main.features.auth.external.presenter.AuthPresenter;
import app.client.main.features.auth.external.presenter.AuthPresenterImpl;
import app.session.device.status.DeviceStatusView;
import app.session.device.status.StatusNameSink;

import com.dordanix.frogcam.startup.StartupActivity;

public class AccountActivity extends NavigationDrawerActivity implements
		AccountFragment.Callbacks, ChangePasswordFragment.ChangePasswordListener, TimezonesFragment.TimezonesListener, DeviceStatusView {

	/**
	 * Bundle key under which the fragment manager saves and restores the reference to the account
	 * fragment.
	 */
	private static final String FRAGMENT_KEY = AccountFragment.class.getCanonicalName() + ".fragment";

	private AccountFragment fragment = null;

	AuthPresenter authManager = new AuthPresenterImpl(this);
	StatusNameSink authCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When ensureLoggedIn fails, setup is skipped and the fragment reference stays null.
		if (!ensureLoggedIn()) {
			return;
		}

		// On a fresh start the fragment is created and installed. After recreation the fragment
		// manager has already restored it, so only the reference is fetched back, which avoids
		// adding a second instance.
		if (savedInstanceState == null) {
			setupDrawer();
		} else {
			fragment = (AccountFragment)getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_KEY);
		}
	}

	@Override
	protected void onDestroy() {
		authManager.unsubscribe();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, FRAGMENT_KEY, fragment);
	}

	@Override
	public void logout() {
		Intent intent = new Intent(this, StartupActivity.class);
		// The startup screen is started with a fade, and finish then removes this activity from
		// the back stack.
		setBackDisabled(true);
		startActivity(intent);
		overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
		finish();
	}

	@Override
	public MenuSection getDefaultSection() {
		return MenuSection.Account;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button hides the keyboard before the base class handles navigation.
		if (item.getItemId() == android.R.id.home) {
			hideKeyboard();
		}

		return super.onOptionsItemSelected(item);
	}

	private void setupDrawer() {
		if (fragment == null) {
			fragment = new AccountFragment();
		}

		replaceFragment(ViewIds.content_container, fragment);
	}

	@Override
	public void openChangePassword() {
		ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
		pushFragment(ViewIds.content_container, changePasswordFragment);
	}

	@Override
	public void navigateBack() {
		hideKeyboard();
		super.navigateBack();
	}

	@Override
	public void openMfaSettings() {
		SettingsFragment mfaSettingsFragment = new SettingsFragment();
		// The tag lets this fragment be found by name in the fragment manager.
		pushFragment(ViewIds.content_container, mfaSettingsFragment, "MFA_SETTINGS_FRAGMENT");
	}

	@Override
	public void onAbort() {
		navigateBack();
	}

	@Override
	public void onPasswordChanged() {
		// A changed password restarts the session instead of returning to the account screen.
		restartSession();
	}

	@Override
	public void openTimezone(String currentSelection) {
		TimezonesFragment timezonesFragment = new TimezonesFragment();
		Bundle arguments = new Bundle();
		// Arguments are attached only when a selection exists, so a null selection gives the
		// time-zone fragment no arguments at all.
		if (currentSelection != null) {
			arguments.putString(TimezonesFragment.TIMEZONE_KEY, currentSelection);
			timezonesFragment.setArguments(arguments);
		}

		pushFragment(ViewIds.content_container, timezonesFragment);
	}

	@Override
	public void onTimezoneSaved(String newSelection) {
		// The account fragment ignores null or empty values, then the time-zone fragment is
		// popped.
		fragment.setTimezone(newSelection);
		navigateBack();
	}

	@Override
	public void setCodeHandler(StatusNameSink callback) {
		this.authCallback = callback;
	}

	@Override
	public void startCodeListening() {
		authManager.subscribe();
	}

	@Override
	public void stopCodeListening() {
		authManager.unsubscribe();
	}

	public StatusNameSink getAuthCallback() {
		return authCallback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are dropped unless a handler was registered through setCodeHandler.
		if (authCallback == null) return;
		authManager.handleActivityResult(requestCode, resultCode, data, getAuthCallback());
	}
}
