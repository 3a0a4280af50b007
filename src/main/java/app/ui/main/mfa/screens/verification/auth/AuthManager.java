package app.ui.main.mfa.screens.verification.auth;

import android.content.Intent;

import app.session.device.status.StatusNameSink;

/** Reads the MFA one-time code from an incoming SMS while a verification screen is shown and hands it to the screen. */
public interface AuthManager {

    void start();

    void stop();

    void handleActivityResult(int requestCode, int resultCode, Intent data, StatusNameSink callback);
}
