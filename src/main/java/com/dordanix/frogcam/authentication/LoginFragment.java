/*
 * Shows a login form that checks the email and password, sends them with the device's ANDROID_ID
 * to GetUserTokenUseCase, saves the returned token in the secure token store, and then reports
 * success, a multi-factor challenge or a failure to the host through LoginFragmentListener. When
 * the shop config enables it, a social-media child fragment feeds its token into the same
 * save-and-report path. A result that arrives while the fragment is not added or not resumed is
 * kept in pendingLoggedIn or pendingLoginError and replayed after the next onResume. The screen
 * also marks the email as valid or invalid while it is typed, toggles password visibility, and
 * turns the terms and privacy phrases into tappable links. onAttach requires the host context to
 * implement the listener.
 */
package com.dordanix.frogcam.authentication;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import analytics.event.EventBuilder;
import app.features.auth.GetUserTokenUseCase;
import app.arch.binding.error.CloudFailureEntity;
import app.arch.binding.optional.DataStreams;
import app.drawable.AppLayoutIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import io.reactivex.disposables.CompositeDisposable;

import com.google.common.base.Strings;
import com.dordanix.frogcam.authentication.social.SocialMediaLoginFragment;
import com.dordanix.frogcam.base.EditText;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.utilities.validation.EmailValidator;
import com.evvoto.businesslogic.api.CloudException;

import java.util.Arrays;
import java.util.Map;

public class LoginFragment extends BaseFragment {

    /**
     * True while the password is shown as plain text; the reveal button reads it first and flips
     * it after applying the change.
     */
    private boolean passwordVisible = false;

    private ImageView emailCheckIcon = null;

    /**
     * The host context, cast in onAttach; each notify helper does nothing while this is null.
     */
    private LoginFragmentListener listener = null;

    private EditText emailText = null;
    private EditText passwordText = null;

    private EmailValidator emailValidator = new EmailValidator();
    /**
     * Holds the password-login and social-login subscriptions.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Outcome parked by onLoggedIn or onLoginError when the fragment could not show it; cleared by
     * deliverPendingLoginResult before it is handled.
     */
    private boolean pendingLoggedIn = false;
    private Throwable pendingLoginError = null;

    /**
     * Both dependencies are taken from Koin in the constructor, so they must be registered before
     * any instance is created, including one the framework recreates.
     */
    private GetUserTokenUseCase authService;
    private DataStreams schedulers;

    public LoginFragment() {
        authService = org.koin.java.standalone.KoinJavaComponent.get(GetUserTokenUseCase.class);
        schedulers = org.koin.java.standalone.KoinJavaComponent.get(DataStreams.class);
    }

    public interface LoginFragmentListener {
        void onOpenAgreement(String url, String title);

        void onRegisterRequested();

        void onLoginFinished();

        void onRecoverPasswordRequested(String email);

        void onMfaRequired(String email, String password, String mfaToken, String mfaType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (LoginFragmentListener) context;
        } catch (ClassCastException e) {
            // Rethrows with a message that names the interface the host must implement.
            throw new ClassCastException(context.toString() + " must implement " + LoginFragmentListener.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run and add the login action.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action is always shown with its text; onOptionsItemSelected matches its id and runs
        // attemptLogin.
        menu.add(0, ViewIds.action_authenticate, 1, getString(StringResources.login_menu_login)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayoutIds.authentication_login_fragment, container, false);

        TextView agreementText = (TextView) view.findViewById(ViewIds.continue_agreement_text);
        setAgreementText(agreementText);
        final ImageButton revealButton = (ImageButton) view.findViewById(ViewIds.imageButton);
        // When the password is visible, masking is restored and the reveal icon shown; otherwise
        // masking is removed and the conceal icon shown, logging "Password - Conceal" or "Password
        // - Reveal".
        revealButton.setOnClickListener(v -> {
            int drawableRes;
            TransformationMethod transformationMethod;
            String event = "";
            if (passwordVisible) {
                drawableRes = DrawableIds.icon_input_reveal;
                transformationMethod = PasswordTransformationMethod.getInstance();
                event = "Conceal";
            } else {
                drawableRes = DrawableIds.icon_input_conceal;
                transformationMethod = HideReturnsTransformationMethod.getInstance();
                event = "Reveal";
            }
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Password - " + event, null));

            revealButton.setImageDrawable(getResources().getDrawable(drawableRes));
            passwordText.setTransformationMethod(transformationMethod);
            // Puts the cursor after the last character so typing continues at the end after the
            // transformation changes.
            passwordText.setSelection(passwordText.getText().length());
            passwordVisible = !passwordVisible;
        });

        Button recoverPasswordButton = (com.dordanix.frogcam.base.Button) view.findViewById(ViewIds.recover_password_button);
        recoverPasswordButton.setOnClickListener(v -> {
            Button button = (com.dordanix.frogcam.base.Button) v;
            getBaseActivity().hideKeyboard();
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Recover Password", button.getText().toString()));
            // Passes the current email text to the host as it is, even when it is empty or
            // invalid.
            requestPasswordRecovery(emailText.getText().toString());
        });

        Button loginButton = (com.dordanix.frogcam.base.Button) view.findViewById(ViewIds.login_button);
        loginButton.setOnClickListener(v -> {
            Button button = (com.dordanix.frogcam.base.Button) v;
            getBaseActivity().hideKeyboard();
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Login", button.getText().toString()));
            attemptLogin();
        });

        Button registerButton = (com.dordanix.frogcam.base.Button) view.findViewById(ViewIds.register_button);
        // The session profile must be set at this point; the register button appears only when the
        // configuration allows registration.
        AppConfiguration configuration = UserSession.getInstance().getProfile();

        if (!configuration.getRegisterUser())
            registerButton.setVisibility(View.GONE);
        else
            registerButton.setVisibility(View.VISIBLE);
        registerButton.setOnClickListener(v -> {
            Button button = (com.dordanix.frogcam.base.Button) v;
            getBaseActivity().hideKeyboard();
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Register", button.getText().toString()));
            notifyRegister();
        });

        emailCheckIcon = (ImageView) view.findViewById(ViewIds.email_check);

        emailText = (EditText) view.findViewById(ViewIds.email_text);
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the icon; any other text shows it, marked valid or invalid
                // by the validator.
                if (s.length() > 0) {
                    boolean isValidEmail = emailValidator.isValidEmail(s.toString());
                    updateFieldIcon(emailCheckIcon, true, isValidEmail);
                } else {
                    updateFieldIcon(emailCheckIcon, false, false);
                }
            }
        });

        passwordText = (EditText) view.findViewById(ViewIds.password_text);
        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The reveal button is visible only while the password field has focus.
                if (hasFocus) {
                    revealButton.setVisibility(View.VISIBLE);
                } else {
                    revealButton.setVisibility(View.INVISIBLE);
                }

            }
        });

        if (FrogCamApplication.getInstance().getShopConfig().getSocialMediaLogin()) {
            setupSocialLogin();
        }

        return view;
    }

    private void setupSocialLogin() {
        // The social-login child fragment fills its own container and is built with the Facebook
        // and Google button title resources.
        final SocialMediaLoginFragment fragment = SocialMediaLoginFragment.Companion.newInstance(
                StringResources.social_media_facebook_login_button_title, StringResources.social_media_google_login_button_title);
        getChildFragmentManager()
                .beginTransaction()
                .replace(ViewIds.socialMediaLoginContainer, fragment)
                .commit();

        // take(1) uses only the first token; it is saved and then handled on the main thread by
        // the same onLoggedIn and onLoginError as a password login.
        disposables.add(fragment.getTokenSubject()
                .take(1)
                .flatMapCompletable(token -> FrogCamApplication.getSecureTokenStore().saveUserToken(token))
                .observeOn(schedulers.getMainThread())
                .subscribe(() -> {
                    onLoggedIn();
                }, throwable -> onLoginError(throwable)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_authenticate) {
            getBaseActivity().hideKeyboard();
            // Logs the nav action separately from the on-screen login button, then runs the same
            // attemptLogin.
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Login - Nav", item.getTitle().toString()));
            attemptLogin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setTitle(StringResources.log_in);
        getBaseActivity().showActionBarDelayed(150);
        // Replays a parked result. Posting to the view defers it until resume has finished, so the
        // isResumed check in the handlers passes.
        if ((pendingLoggedIn || pendingLoginError != null) && getView() != null) {
            getView().post(this::deliverPendingLoginResult);
        }
    }

    private void deliverPendingLoginResult() {
        // A parked success is handled before a parked error. Each is cleared before delivery, so
        // it is handled only once, and a handler that parks it again is not undone.
        if (pendingLoggedIn) {
            pendingLoggedIn = false;
            onLoggedIn();
        } else if (pendingLoginError != null) {
            Throwable e = pendingLoginError;
            pendingLoginError = null;
            onLoginError(e);
        }
    }

    public void setAgreementText(TextView tv) {
        AppConfiguration configuration = UserSession.getInstance().getProfile();
        final String terms = getString(StringResources.login_agreement_tos);
        final String privacy = getString(StringResources.login_agreement_privacy);

        // Both maps are keyed by the localized link text; ImmutableMap.of rejects duplicate keys,
        // so the terms and privacy strings must differ.
        final Map<String, String> urls = com.google.common.collect.ImmutableMap.of(terms, configuration.getTermsUrl(), privacy, configuration.getPrivacyUrl());
        final Map<String, String> titles = com.google.common.collect.ImmutableMap.of(terms, "Terms of Service", privacy, "Privacy Policy");

        // The agreement format string is resolved through SkinStringResolver, with the terms text
        // as the first argument and the privacy text as the second.
        String text = String.format(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.login_agreement),
                terms, privacy);
        tv.setText(text);
        // Each link phrase becomes a tappable span that logs "Agreement - " plus its title and
        // asks the host to open its URL.
        for (final String clickable : Arrays.asList(terms, privacy)) {
            tv.addClickableSpan(clickable, () -> {
                FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Agreement - " + titles.get(clickable), clickable));
                openAgreement(urls.get(clickable), titles.get(clickable));
            });
        }
    }

    /**
     * Updates the given field icon with the given state
     *
     * @param icon  The icon to update
     * @param shown If the icon should be shown or not
     * @param isOk  Whether the field is valid or not
     */
    public void updateFieldIcon(ImageView icon, boolean shown, boolean isOk) {
        // INVISIBLE keeps the icon's space in the layout; the image is set even when the icon is
        // hidden.
        icon.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        icon.setImageResource(isOk ? DrawableIds.icon_input_valid : DrawableIds.icon_input_invalid);
    }

    public void attemptLogin() {
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();

        boolean emailValid = emailValidator.isValidEmail(email);

        // Checks run in order: an empty email gives the no-email message first, then an invalid
        // email, then an empty password. For example, a valid email with an empty password gives
        // the no-password message, and no request is sent.
        if (email.isEmpty() || !emailValid || password.isEmpty()) {
            String message = email.isEmpty() ? getString(StringResources.login_no_email_alert_message) :
                    (!emailValid ? getString(StringResources.login_email_invalid) : getString(StringResources.login_no_password));
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(getString(StringResources.error_input_title), message);
            fragment.show(getFragmentManager(), null);
            return;
        }

        // The progress indicator stays up until onLoggedIn or onLoginError runs on a resumed
        // fragment.
        showProgress();
        String uniqueId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The token is saved before success is reported, and a failure of either the login or the
        // save goes to onLoginError; both results arrive on the main thread.
        disposables.add(authService.login(email, password, uniqueId)
                .flatMapCompletable(token -> FrogCamApplication.getSecureTokenStore().saveUserToken(token))
                .observeOn(schedulers.getMainThread())
                .subscribe(
                        () -> onLoggedIn(),
                        throwable -> onLoginError(throwable)
                )
        );
    }

    private void notifyLoggedIn() {
        if (listener != null) {
            listener.onLoginFinished();
        }
    }

    private void notifyRegister() {
        if (listener != null) {
            listener.onRegisterRequested();
        }
    }

    @Override
    public String getScreenName() {
        return "Login";
    }

    private void onLoginError(Throwable e) {
        // Parks the error when the fragment is not added or not resumed; only the latest error is
        // kept, and progress stays shown until it is replayed.
        if (!isAdded() || !isResumed()) {
            pendingLoginError = e;
            return;
        }
        // The dialog always shows this general message; a server message is used only for the
        // analytics event.
        String message = getString(StringResources.login_failed_alert_message);

        hideProgress();
        if (e instanceof CloudException) {
            CloudException exception = (CloudException) e;
            CloudFailureEntity failureEntity = exception.getFailure();
            // On an mfa_required failure, the current field text and the challenge data go to the
            // host and no error dialog is shown.
            if (failureEntity != null && failureEntity.getCode().equals("mfa_required")) {
                String email = emailText.getText().toString();
                String password = passwordText.getText().toString();
                String mfaToken = failureEntity.getMfaToken();
                String mfaType = failureEntity.getPhoneNumber();

                // With no listener, an MFA failure falls through to the failure event and dialog
                // below.
                if (listener != null) {
                    listener.onMfaRequired(email, password, mfaToken, mfaType);
                    return;
                }
            }

            // For example, a null or empty server message makes the event carry the general
            // login-failed text.
            String analyticsMessage = Strings.isNullOrEmpty(exception.getErrorMessage()) ? message : exception.getErrorMessage();
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder()
                    .eventForLoginFailure(exception.getErrorCode(), analyticsMessage));
        }
        // Any throwable gets a dialog here, not only CloudException, and it is shown on the
        // activity's fragment manager.
        CloudExceptionDialogBuilder dialogBuilder = new CloudExceptionDialogBuilder(e, getContext())
                .setTitle(getString(StringResources.login_failed_alert_title))
                .setMessage(message);
        dialogBuilder.build().show(getBaseActivity().getSupportFragmentManager(), null);
    }

    private void onLoggedIn() {
        // Parks the success when the fragment cannot show it; onResume replays it.
        if (!isAdded() || !isResumed()) {
            pendingLoggedIn = true;
            return;
        }

        hideProgress();
        FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder()
                .eventForLoginSuccess());
        // The host's onLoginFinished then clears the profile and closes the activity.
        notifyLoggedIn();
    }

    private void requestPasswordRecovery(String email) {
        if (listener != null) {
            listener.onRecoverPasswordRequested(email);
        }
    }

    private void openAgreement(String url, String title) {
        if (listener != null) {
            listener.onOpenAgreement(url, title);
        }
    }
}
