/*
 * Hosts the sign-in and sign-up flow, swapping fragments in one content container as the login,
 * account-creation, countries, password-recovery and no-account screens call back through their
 * listener interfaces. It keeps a reference to the latest account-creation fragment so a country
 * picked on the countries screen can be written into it, and it saves and restores that reference
 * when the activity is recreated. A finished login or registration clears the session profile and
 * closes the activity with RESULT_OK. As a DeviceStatusView it stores the StatusNameSink given to
 * setCodeHandler, starts and stops the presenter subscription, and forwards activity results to
 * the presenter once a sink is set.
 */
package com.dordanix.frogcam.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.session.device.status.DeviceStatusView;
import app.session.device.status.StatusNameSink;
import app.device.api.Country;
import app.drawable.AnimIds;
import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;
import app.client.main.features.auth.external.presenter.AuthPresenter;
import app.client.main.features.auth.external.presenter.AuthPresenterImpl;
import app.mfa.verification.MfaAuthenticationVerificationFragment;

import com.dordanix.frogcam.authentication.countries.CountriesFragment;
import com.dordanix.frogcam.base.BaseActivity;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.WebViewFragment;

public class AuthenticationActivity extends BaseActivity implements
        NoAccountFragment.NoAccountListener,
        LoginFragment.LoginFragmentListener,
        CreateAccountFragment.CreateAccountListener,
        CountriesFragment.CountriesListener,
        RecoverPasswordFragment.RecoverPasswordListener,
        DeviceStatusView {

    /**
     * Bundle key for saving and restoring the account-creation fragment reference, built from that
     * fragment's canonical class name.
     */
    private static final String CURRENT_FRAGMENT_KEY = CreateAccountFragment.class.getCanonicalName() + ".fragment";

    /**
     * Presenter built with this activity as its view; its subscription is ended in onDestroy and
     * in stopCodeListening.
     */
    AuthPresenter presenter = new AuthPresenterImpl(this);
    /**
     * Set by setCodeHandler; while it is still null, onActivityResult drops every result.
     */
    StatusNameSink session = null;

    /**
     * Account-creation fragment last pushed by showSecondFragment or read back from saved state;
     * onCountrySelected writes the chosen country into it.
     */
    private CreateAccountFragment currentFragment = null;

    @Override
    protected int getNavigationMode() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ensureLoggedIn returns false, setup stops here, so no layout is set and no fragment
        // is shown.
        if (!ensureLoggedIn()) {
            return;
        }

        setContentView(AppLayoutIds.authentication_activity);

        // On a fresh start the no-account screen is shown; after recreation the fragment manager
        // restores the screens itself, so only the field reference is read back.
        if (savedInstanceState == null) {
            showInitialFragment();
        } else {
            currentFragment = (CreateAccountFragment) getSupportFragmentManager().getFragment(savedInstanceState, CURRENT_FRAGMENT_KEY);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (session == null) {
            return;
        }
        presenter.handleActivityResult(requestCode, resultCode, data, getSession());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The reference is stored only while a CreateAccountFragment is attached; without one the
        // key is absent and getFragment returns null on restore.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CreateAccountFragment) {
                getSupportFragmentManager().putFragment(outState, CURRENT_FRAGMENT_KEY, currentFragment);
            }
        }
    }

    @Override
    public void openRegister() {
        showSecondFragment();
    }

    @Override
    public void openLogin() {
        // Calls switchToPreviousFragment before pushing the login screen; onRegisterRequested uses
        // the same order to reach account creation.
        switchToPreviousFragment();
        showLoginFragment();
    }

    @Override
    public void finishRegistration() {
        // Login and registration end the same way: the session profile is cleared, then
        // finishWithResult closes the activity.
        UserSession.getInstance().setProfile(null);
        finishWithResult(Activity.RESULT_OK);
    }

    @Override
    public void onCountriesCancelled() {
        navigateBack();
    }

    @Override
    public void onLoginFinished() {
        UserSession.getInstance().setProfile(null);
        finishWithResult(Activity.RESULT_OK);
    }

    @Override
    public void onRecoverSucceeded() {
        // Recovery success and failure both call switchToPreviousFragment.
        switchToPreviousFragment();
    }

    @Override
    public void onRecoverFailed() {
        switchToPreviousFragment();
    }

    @Override
    public void onRecoverPasswordRequested(String email) {
        RecoverPasswordFragment fragment = RecoverPasswordFragment.newInstance(email);
        pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void openTour(NoAccountFragment fragment) {
        fragment.showTourFragment();
    }

    /**
     * Sets the result of the activity and removes it from the back stack
     *
     * @param result The result
     */
    private void finishWithResult(int result) {
        // setResult must come before finish so the caller gets RESULT_OK; the fade transition is
        // applied to the finish that has just been requested.
        setResult(result);
        finish();
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
    }

    @Override
    public void selectCountry(Country country) {
        CountriesFragment countriesFragment = CountriesFragment.newInstance(country);
        pushFragment(ViewIds.content_container, countriesFragment);
    }

    @Override
    public void navigateBack() {
        // Hides the keyboard before leaving the current screen so it is not left open over the
        // previous one.
        hideKeyboard();
        super.navigateBack();
    }

    @Override
    public void openAgreement(String url, String title) {
        WebViewFragment fragment = WebViewFragment.newInstance(url, false, title);
        pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onCountrySelected(Country country) {
        // A null country is ignored, so the countries screen stays open.
        if (country == null) {
            return;
        }

        // Without a known account-creation fragment the country is dropped and the screen does not
        // close.
        if (currentFragment != null) {
            currentFragment.setCountry(country);
            navigateBack();
        }
    }

    @Override
    public void onOpenAgreement(String url, String title) {
        WebViewFragment fragment = WebViewFragment.newInstance(url, false, title);
        pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onMfaRequired(String email, String password, String mfaToken, String mfaType) {
        MfaAuthenticationVerificationFragment mfaFragment = MfaAuthenticationVerificationFragment.Companion.create(
                email, password, mfaToken, mfaType);
        // The tag allows the MFA fragment to be looked up later by that name.
        pushFragment(ViewIds.content_container, mfaFragment, "MFA_VERIFICATION_FRAGMENT");
    }

    // private
    private void showInitialFragment() {
        NoAccountFragment fragment = new NoAccountFragment();
        replaceFragment(ViewIds.content_container, fragment);
    }

    private void showSecondFragment() {
        // Each call creates a new form and remembers it for country callbacks.
        currentFragment = new CreateAccountFragment();
        pushFragment(ViewIds.content_container, currentFragment);
    }

    private void showLoginFragment() {
        LoginFragment fragment = new LoginFragment();
        pushFragment(ViewIds.content_container, fragment);
    }

    public StatusNameSink getSession() {
        return session;
    }

    @Override
    public void setCodeHandler(StatusNameSink handler) {
        this.session = handler;
    }

    @Override
    public void startCodeListening() {
        presenter.subscribe();
    }

    @Override
    public void stopCodeListening() {
        presenter.unsubscribe();
    }

    @Override
    public void onRegisterRequested() {
        switchToPreviousFragment();
        showSecondFragment();
    }

    @Override
    public void openLogin2() {
        // Unlike openLogin, this pushes the login screen on top of the current one without calling
        // switchToPreviousFragment first.
        showLoginFragment();
    }
}
