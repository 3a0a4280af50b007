package com.dordanix.frogcam.authentication;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.arch.binding.campaign.UtmParameters;
import app.arch.binding.optional.DataStreams;
import app.device.api.Country;
import app.account.AccountRegistrar;
import app.drawable.AppLayoutIds;
import app.drawable.AnimIds;
import app.drawable.ColorIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.features.auth.GetUserTokenUseCase;
import app.user.User;
import analytics.event.EventBuilder;

import com.google.common.base.Strings;
import com.dordanix.frogcam.authentication.social.SocialMediaLoginFragment;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.ClickSpan;
import com.dordanix.frogcam.base.EditText;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.utilities.validation.EmailValidator;
import com.dordanix.frogcam.base.utilities.validation.PasswordSecurityType;
import com.dordanix.frogcam.base.utilities.validation.PasswordValidator;
import com.evvoto.businesslogic.api.CloudException;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CreateAccountFragment extends BaseFragment {


    public interface CreateAccountListener {

        void openLogin();

        void finishRegistration();

        void openAgreement(String url, String title);

        void selectCountry(Country country);
    }

    /**
     * Prefixed with the class's canonical name so the key does not clash with other entries in the
     * saved bundle.
     */
    private static final String COUNTRY_STATE_KEY = CreateAccountFragment.class.getCanonicalName() + ".country";

    private PasswordSecurityType passwordStrength = PasswordSecurityType.NONE;
    private PasswordValidator passwordValidator = new PasswordValidator();
    private EmailValidator emailValidator = new EmailValidator();

    // **** UI Elements *****

    private TableLayout passwordSecurityTable = null;
    private TableRow countryRow = null; // Also opens the country picker when clicked.

    private RelativeLayout passwordCheckWeak = null;
    private RelativeLayout passwordCheckGood = null;
    private RelativeLayout passwordCheckBest = null;

    private TextView passwordCheckWeakText = null;
    private TextView passwordCheckGoodText = null;
    private TextView passwordCheckStrongText = null;

    private TextView countryText = null;

    private EditText passwordText = null;
    private EditText emailText = null;
    private EditText emailConfirmText = null;

    private ImageView emailCheck = null;
    private ImageView emailConfirmCheck = null;


    /**
     * The reveal icon shows when a user focus on the password field.

     * The reveal button shows the button for hiding or revealing a user a password.
     */
    private ImageButton passwordVisibilityButton = null;

    /**
     * If the password was revealed or concealed.
     */
    private boolean passwordVisible = false;

    // **** Required data ****

    private CreateAccountListener listener = null;

    /**
     * Holds at most one error waiting to be replayed in onResume.
     */
    private Throwable pendingRegistrationError = null;

    // Registration data
    private Country country = null;

    private String countryCode = null;

    // ****  Services ****
    private GetUserTokenUseCase registrationService =
            org.koin.java.standalone.KoinJavaComponent.get(GetUserTokenUseCase.class);

    private AccountRegistrar userService =
            org.koin.java.standalone.KoinJavaComponent.get(AccountRegistrar.class);
    private DataStreams dataService = org.koin.java.standalone.KoinJavaComponent.get(DataStreams.class);

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    // ****
    //
    // Constructors
    //
    // ****

    public CreateAccountFragment() {

        // Required empty public constructor
    }

    /**
     * Validates the inputs and submits the text to a register method.
     */
    private void submitRegistration() {

        // Reads every field up front; the checks below decide both whether to submit and which
        // single message to show.
        String email = emailText.getText().toString();
        String emailConfirm = emailConfirmText.getText().toString();
        String password = passwordText.getText().toString();
        // Country is the only required value not read from a text field; it comes from setCountry
        // or from the saved state.
        boolean isCountrySelected = country != null;

        boolean hasEmptyInput = email.isEmpty() || emailConfirm.isEmpty()
                || password.isEmpty() || !isCountrySelected;
        boolean isEmailValid = emailValidator.isValidEmail(email);
        boolean isConfirmed = email.equals(emailConfirm);
        boolean isPasswordOk = passwordValidator.isAcceptable(password);
        SkinStringResolver skinStringResolver = SkinStringResolver.getInstance();
        if (!hasEmptyInput && isConfirmed && isEmailValid && isPasswordOk) {

            showProgress();
            String deviceName = android.os.Build.MODEL;
            UtmParameters utmParameters = UserSession.getInstance().getSettings();
            String language = Locale.getDefault().getLanguage();
            String timeZone = TimeZone.getDefault().getID();
            // Kept in a field because the success and failure analytics events read it later. It
            // is only set here, so after a social login it holds the value from the last submit,
            // or null.
            countryCode = country.getCode();

            // Runs the request on the io scheduler and delivers on the main thread, since both
            // callbacks touch views. The subscription is held in disposables so onDestroy cancels
            // it.
            disposables.add(userService.register(email, password, language, countryCode, timeZone,
                    true, "Android", deviceName, utmParameters)
                        .subscribeOn(dataService.getIo())
                        .observeOn(dataService.getMainThread())
                        .subscribe(user -> registerUser(user, password),
                                this::handleRegistrationError));
        } else {
            // Select the error message to communicate
            String message;
            // Only the first failing check is reported, in this order. Only an empty email has its
            // own message; an empty confirmation surfaces as a mismatch unless the password check
            // fails first. The password alert passes the same format argument as the password hint
            // in onCreateView, so keep both in step.
            if (email.isEmpty()) {
                // No email address given
                message = getString(StringResources.register_no_email);
            } else if (!isEmailValid) {
                // The email address entered is invalid
                message = getString(StringResources.register_email_invalid);
            } else if (!isPasswordOk) {
                // The password entered is badly formed/invalid.
                message = String.format(
                        skinStringResolver.resolveResId(FrogCamApplication.getAppContext(), StringResources.register_no_valid_password_alert_message),
                        8
                );
            } else if (!isConfirmed){
                // The emails do not match
                message = getString(StringResources.register_emails_not_equal);
            } else if (!isCountrySelected) {
                // The country was not selected
                message = skinStringResolver.resolveResId(FrogCamApplication.getAppContext(), StringResources.register_no_country);
            } else {
                message = "";
            }

            AlertDialogFragment
                    .newInstance(getString(StringResources.error_input_title), message)
                    .show(getFragmentManager(), null);
        }
    }

    /**
     * Triggered by the user selecting the country picker.
     */
    private void openCountryPicker() {
        getBaseActivity().hideKeyboard();
        if (listener != null) {
            listener.selectCountry(country);
        }
    }

    /**
     * Tells the listener to finish the registration.
     */
    private void finishRegistration() {
        if (listener != null) {
            listener.finishRegistration();
        }
    }

    /**
     * Displays the social media login buttons.
     */
    private void showSocialMediaLogin() {
        SocialMediaLoginFragment fragment = SocialMediaLoginFragment.Companion.newInstance(
                StringResources.social_media_facebook_registration_button_title,
                StringResources.social_media_google_registration_button_title);
        // replace swaps in a fresh social fragment rather than stacking a second one in the
        // container.
        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.socialMediaLoginContainer, fragment)
                .commit();

        CreateAccountFragment that = this;
        // take(1) handles only the first token the child emits. The token is stored before
        // finishRegistration runs on the main thread, and failures share the registration error
        // path, including its deferral while paused.
        disposables.add(
                fragment.getTokenSubject()
                        .take(1L)
                        .flatMapCompletable(token -> FrogCamApplication.getSecureTokenStore().saveUserToken(token))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(that::finishRegistration, that::handleRegistrationError)
        );
    }


    // ****
    //
    // Fragment Lifecycle
    //
    // ****

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement CreateAccountListener; anything else fails at
            // attach with a message naming the interface.
            listener = (CreateAccountListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + CreateAccountListener.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (savedInstanceState != null) {
            // Restores the chosen country. It is written to the text view in onResume, since the
            // views do not exist yet here.
            country = (Country) savedInstanceState.getSerializable(COUNTRY_STATE_KEY);
        }

        // Without this the framework never calls onCreateOptionsMenu, and the register action is
        // missing from the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add action buttons
        MenuItem submitItem = menu.add(Menu.NONE, ViewIds.action_authenticate, 1, getString(StringResources.register));
        // The item id must match the check in onOptionsItemSelected, which submits the same way as
        // the button.
        submitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View baseAuthView = inflater.inflate(AppLayoutIds.authentication_create_account_fragment, container, false);

        // ---- Field initializations ----

        // Agreement related fields
        TextView continueText = baseAuthView.findViewById(ViewIds.continue_agreement_text);
        setupAgreementText(continueText);

        passwordSecurityTable = baseAuthView.findViewById(ViewIds.password_security_table_layout);
        // Starts hidden; updatePasswordSecurityVisibility reveals it once the password has text.
        passwordSecurityTable.setVisibility(View.GONE);

        passwordCheckWeak = baseAuthView.findViewById(ViewIds.password_check_weak);
        passwordCheckGood = baseAuthView.findViewById(ViewIds.password_check_good);
        passwordCheckBest = baseAuthView.findViewById(ViewIds.password_check_best);

        passwordCheckWeakText = baseAuthView.findViewById(ViewIds.password_check_weak_text);
        passwordCheckGoodText = baseAuthView.findViewById(ViewIds.password_check_good_text);
        passwordCheckStrongText = baseAuthView.findViewById(ViewIds.password_check_strong_text);

        passwordVisibilityButton = baseAuthView.findViewById(ViewIds.password_visibility_button);
        passwordVisibilityButton
                .setOnClickListener(v -> {
                    // The flags are read before passwordVisible is flipped at the end. A visible
                    // password gets masked and the icon switches to reveal, and vice versa. The
                    // event names the action being taken.
                    TransformationMethod transformationMethod = passwordVisible
                            ? PasswordTransformationMethod.getInstance()
                            : HideReturnsTransformationMethod.getInstance();
                    int buttonIcon = passwordVisible
                            ? DrawableIds.button_input_reveal
                            : DrawableIds.button_input_conceal;
                    String displayIcon = passwordVisible
                            ? "Conceal"
                            : "Reveal";

                    FrogCamApplication.getInstance()
                            .getEventDispatcher()
                            .report(new EventBuilder().eventForButtonTapEvent("Password - " + displayIcon, null));

                    passwordText.setTransformationMethod(transformationMethod);
                    // Changing the transformation method resets the cursor, so it is put back at
                    // the end of the text.
                    passwordText.setSelection(passwordText.getText().length()); // Move the cursor.
                    passwordVisibilityButton.setImageDrawable(getResources().getDrawable(buttonIcon));
                    passwordVisible = !passwordVisible;
                });

        // Must run after the strength labels and their texts are looked up above.
        updatePasswordStrength(passwordStrength);

        Button submit = baseAuthView.findViewById(ViewIds.create_user_button);
        submit.setOnClickListener(v -> {
                getBaseActivity().hideKeyboard();
                FrogCamApplication.getInstance()
                        .getEventDispatcher()
                        .report(new EventBuilder().eventForButtonTapEvent("Create account", ((Button) v).getText().toString()));
                submitRegistration();
            });

        // input fields
        emailText = baseAuthView.findViewById(ViewIds.email_text);
        // This watcher reads emailConfirmText and emailConfirmCheck, which are assigned further
        // down. Both must be set before any text change reaches it.
        emailText.addTextChangedListener(new TextWatcher() {
            /**
             * Every time the email text is updated, check that it is valid, and then set the tick
             * or cross appropriately.
             */
            @Override
            public void afterTextChanged(Editable s) {
                boolean emailIsValid;

                if (s.length() > 0) {
                    // An email address has entered.

                    // Compare with confirm text
                    String emailConfirmText1 = emailConfirmText.getText().toString();

                    // Check validity
                    emailIsValid = emailValidator.isValidEmail(s.toString());

                    // The confirmation icon is refreshed only when that field has text, so an
                    // empty confirmation keeps its icon hidden. The match ignores case and also
                    // requires the primary email to be valid.
                    if (!emailConfirmText1.isEmpty()) {
                        // The confirmation field is filled out.

                        // Validity
                        boolean emailConfirmIsValid =
                                emailConfirmText1.toLowerCase().equals(s.toString().toLowerCase())
                                && emailIsValid;

                        // Update the emailConfirmText field
                        updateValidationIcon(emailConfirmCheck, true, emailConfirmIsValid);
                    }

                    updateValidationIcon(emailCheck, true, emailIsValid);
                } else {
                    // Input cleared so ensure that the check indicators are cleared.

                    updateValidationIcon(emailCheck, false, false);

                    String emailConfirmText1 = emailConfirmText.getText().toString();
                    // Clearing the email shows a cross on the confirmation if it still has text,
                    // and hides it otherwise.
                    updateValidationIcon(emailConfirmCheck, !emailConfirmText1.isEmpty(), false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        emailConfirmText = baseAuthView.findViewById(ViewIds.email_confirm_text);
        emailConfirmText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                boolean emailIsValid;

                if (s.length() > 0) {
                    // Verify the match with the original email address.
                    String emailText = CreateAccountFragment.this.emailText.getText().toString();
                    // Ignores case. The confirmation gets a tick only when it matches and is
                    // itself a valid email.
                    emailIsValid = emailText
                            .toLowerCase()
                            .equals(s.toString().toLowerCase());

                    // Validity
                    boolean emailConfirmIsValid =
                            emailIsValid && emailValidator.isValidEmail(s.toString());

                    // Update the emailConfirmText field
                    updateValidationIcon(emailConfirmCheck, true, emailConfirmIsValid);

                } else {
                    // Input cleared so ensure that the check indicators are cleared.
                    updateValidationIcon(emailConfirmCheck, false, false);
                }
            }
        });


        passwordText = baseAuthView.findViewById(ViewIds.password_text);
        passwordText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Update the password security type.
                PasswordSecurityType passwordType =
                        passwordValidator.getSecurityType(s.toString());
                updatePasswordStrength(passwordType); // Update the password security display.

                // Show or hide the strength display.
                updatePasswordSecurityVisibility(s.toString());
            }
        });
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // focus changes.
        passwordText.setOnFocusChangeListener((v, hasFocus) ->
                // A short circuit implementation of showing/hiding just the reveal button only.
                passwordVisibilityButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE)
        );

        countryText = baseAuthView.findViewById(ViewIds.country_text);
        countryText.setOnClickListener(v -> {
            FrogCamApplication.getInstance()
                    .getEventDispatcher()
                    .report(new EventBuilder().eventForButtonTapEvent("Country", countryText.getText().toString()));
            openCountryPicker();
        });


        // Allow the table row to register clicks on the Country field when a user selects
        // the empty areas of the row.
        countryRow = baseAuthView.findViewById(ViewIds.country_row);
        // Same handler as the country text view, so taps on either one report the same event and
        // open the picker.
        countryRow.setOnClickListener(v -> {
            FrogCamApplication.getInstance()
                    .getEventDispatcher()
                    .report(new EventBuilder().eventForButtonTapEvent("Country", countryText.getText().toString()));
            openCountryPicker();
        });

        //Create icon fields for validation of input
        emailCheck = baseAuthView.findViewById(ViewIds.email_check);
        emailConfirmCheck = baseAuthView.findViewById(ViewIds.email_confirm_check);

        // Format the text in the password hint to be configurable.
        TextView passwordHint = baseAuthView.findViewById(ViewIds.password_hint);
        // The hint format takes a single argument, 8, which the invalid-password alert in
        // submitRegistration also passes.
        passwordHint.setText(String.format(
                SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(),
                        StringResources.register_password_hint),
                8));

        if (FrogCamApplication.getInstance().getShopConfig().getSocialMediaLogin() == true) {
            showSocialMediaLogin();
        }

        return baseAuthView;
    }

    @Override
    public void onDestroy() {
        // Disposed before super, so pending register and social-login streams stop delivering into
        // a destroyed fragment.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle shared actions and return success from the system or call through to the
        // parent implementation when unhandled.
        if (item.getItemId() == ViewIds.action_authenticate) {
            getBaseActivity().hideKeyboard();
            FrogCamApplication.getInstance()
                    .getEventDispatcher()
                    .report(new EventBuilder().eventForButtonTapEvent("Create Account - Nav", item.getTitle().toString()));
            submitRegistration();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().setTitle(StringResources.register_user);
        // The action bar returns after a 150 ms delay; NoAccountFragment hides it in its own
        // onResume.
        getBaseActivity().showActionBarDelayed(150);
        if (country != null) {
            // setCountry only stores the value, so the text is refreshed here on every resume.
            countryText.setText(country.getName());
        } else {
            countryText.setText(null);
        }

        ((FrogCamApplication) getBaseActivity().getApplication()).trackScreen(this.getScreenName(),
                getBaseActivity(), CreateAccountFragment.class.getName());
        // Replays an error that arrived while paused. The field is cleared before the call so the
        // same error is handled only once.
        if (pendingRegistrationError != null) {
            Throwable e = pendingRegistrationError;
            pendingRegistrationError = null;
            handleRegistrationError(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the country is saved here, and Country must be Serializable for this to work.
        outState.putSerializable(COUNTRY_STATE_KEY, country);
    }

    // ****
    //
    // UI Specific Updaters
    //
    // ****

    // --- Password Security  ---

    private void updatePasswordSecurityVisibility(String passwordText) {

        if (passwordText.length() > 0) {

            // Animates only on the hidden-to-visible change, so typing more characters does not
            // restart the slide-in.
            if (passwordSecurityTable.getVisibility() == View.GONE || passwordSecurityTable.getVisibility() == View.INVISIBLE) {

                passwordSecurityTable.setVisibility(View.VISIBLE);

                Animation slide_in_top = AnimationUtils.loadAnimation(getBaseActivity().getBaseContext(), AnimIds.slide_in_top);
                passwordSecurityTable.startAnimation(slide_in_top);
            }
        } else {
            Animation slide_out_top = AnimationUtils.loadAnimation(getBaseActivity().getBaseContext(), AnimIds.slide_out_top);
            passwordSecurityTable.startAnimation(slide_out_top);
            // GONE is applied after 300 ms so the slide-out animation can play before the table
            // leaves the layout.
            new Handler().postDelayed(() -> passwordSecurityTable.setVisibility(View.GONE), 300);
        }
    }

    /**
     * Shows an alert informing the user that the account was not created.
     *
     * @param e The issue causing the account to not be created.
     */
    private void handleRegistrationError(Throwable e) {
        // start of method check to see if this fragment is visible

        if (!(isAdded() && isResumed())) {
            // Errors arriving while the fragment is detached or not resumed are parked here and
            // replayed by onResume, so no dialog is shown on a stopped fragment. A later error
            // overwrites an earlier one that has not been replayed yet.
            pendingRegistrationError = e;
            return;
        }

        // The progress indicator started in submitRegistration is hidden only once the fragment is
        // resumed.
        hideProgress();

        // Recoverable cloud errors restart the session instead of showing a dialog.
        if (getBaseActivity().isRecoverableCloudError(e)) {
            getBaseActivity().restartSession();
        } else {
            // Display an alert dialog with notice of the error.
            String title = getString(StringResources.register_user_failed_alert_title);
            String message = SkinStringResolver.getInstance()
                    .resolveResId(FrogCamApplication.getAppContext(), StringResources.register_user_failed_alert_message);

            // Create Dialog Builder to easily add Cloud error.
            CloudExceptionDialogBuilder dialogBuilder = new CloudExceptionDialogBuilder(e, getContext());

            if (e instanceof CloudException) {
                CloudException cloudException = (CloudException) e;

                // Updates the title and message for the error provided by the cloud.
                if (!Strings.isNullOrEmpty(cloudException.getErrorTitle())) {
                    // Server-supplied title and message replace the defaults only when non-empty.
                    // The failure event receives whichever message ends up shown.
                    title = cloudException.getErrorTitle();
                }

                if (!Strings.isNullOrEmpty(cloudException.getErrorMessage())) {
                    message = cloudException.getErrorMessage();
                }

                FrogCamApplication.getInstance()
                        .getEventDispatcher()
                            .report(new EventBuilder().eventForRegistrationFailure(cloudException.getErrorCode(), message, countryCode));

                // If the issue is due to a pre-existing user with the given email, then
                // provide an option to open the login page.
                if (cloudException.getFailure() != null
                        && cloudException.getFailure().getCode() != null
                        && (cloudException.getFailure().getCode().equals("user.DuplicateUserName")
                            || cloudException.getFailure().getCode().equals("user.DuplicateEmailAddress")
                            || cloudException.getFailure().getCode().equals("user.InvalidUserNameOrEmail"))) {
                    // For any of the three failure codes above, the dialog offers a jump to login
                    // plus an OK that only dismisses.
                    dialogBuilder.setContinueAction(() -> listener.openLogin())
                            .setContinueLabel(
                                    getString(StringResources.register_user_failed_duplicate_user_name_alert_action_login))
                            .setAbortAction(() -> { /* Do Nothing */ })
                            .setAbortLabel(getString(StringResources.register_user_failed_duplicate_user_name_alert_action_ok));
                }
            }

            // The Alert Dialog is displayed now that it has been customized to the specific situation.
            dialogBuilder
                    .setTitle(title)
                    .setMessage(message);
            dialogBuilder.build().show(getBaseActivity().getSupportFragmentManager(), null);
        }

    }


    // --- Registration Agreement ---

    /**
     * Sets up the agreement which are linked at 4 points, Terms of Service, Cookie Guidelines,
     * Privacy Policy, and Contact Guidelines.
     *
     * @param textView TextView to setup the click spans on
     */
    public void setupAgreementText(TextView textView) {
        // Extract all the urls for the 4 links.
        Context context = getContext();
        AppConfiguration profile = UserSession.getInstance().getProfile();

        SkinStringResolver skinStringResolver = SkinStringResolver.getInstance();
        final String textTermsOfService = getString(StringResources.create_account_agreement_tos);
        final String textCookieGuidelines = getString(StringResources.create_account_agreement_cookie_guidelines);
        final String textPrivacyPolicy = getString(StringResources.create_account_agreement_privacy);
        final String textContactGuidelines = skinStringResolver.resolveResId(context, StringResources.create_account_agreement_contact_guidelines);

        // The link texts are the keys of both maps, so the four strings must differ. Guava's
        // ImmutableMap.of rejects duplicate keys and null keys or values, so a missing URL in the
        // profile throws here.
        final Map<String /* link */, String /* url */> urlMap =
                com.google.common.collect.ImmutableMap.of(
                        textTermsOfService, profile.getTermsUrl(),
                        textCookieGuidelines, profile.getCookiesUrl(),
                        textPrivacyPolicy, profile.getPrivacyUrl(),
                        textContactGuidelines, profile.getContactingGuidelineUrl()
                );
        // Names used for analytics and as the titles of the agreement pages.
        final Map<String /* link */, String /* name */> titleMap =
                com.google.common.collect.ImmutableMap.of(
                        textTermsOfService, "Terms of Service",
                        textCookieGuidelines, "Cookies",
                        textPrivacyPolicy, "Privacy Policy",
                        textContactGuidelines, "Contact Guidelines"
                );

        // The agreement format takes the four link texts in this order, and each one is then made
        // clickable by its text.
        textView.setText(String.format(skinStringResolver.resolveResId(context, StringResources.create_account_continue_agreement),
                textTermsOfService, textCookieGuidelines, textPrivacyPolicy, textContactGuidelines));
        // Set up links.  Make sure that each link is clickable
        for (final String link : new String[]{textTermsOfService, textCookieGuidelines, textPrivacyPolicy, textContactGuidelines}) {
            textView.addClickableSpan(link, new ClickSpan.ClickListener() {
                @Override
                public void onClicked() {
                    FrogCamApplication.getInstance()
                            .getEventDispatcher()
                            .report(new EventBuilder().eventForButtonTapEvent("Agreement - " + titleMap.get(link), link));
                    // The same fixed English title feeds both the analytics event and the
                    // agreement page.
                    openAgreement(
                            urlMap.get(link),
                            titleMap.get(link)
                    );
                }
            });
        }
    }

    /**
     * Updates the validation icon to display what the state of the field is.
     *
     * @param validationView The view to display the validation indication
     * @param isDisplayed If true, show the validation icon, then display based on value of valid
     * @param isValid Only applied when @param isDisplayed is true. Displays check mark if true, and
     *                cross mark if false.
     */
    public void updateValidationIcon(ImageView validationView, boolean isDisplayed, boolean isValid) {

        // The view will still be present but invisible if not displayed.
        validationView.setVisibility(isDisplayed ? View.VISIBLE : View.INVISIBLE);

        // The image is set even when hidden, so it is already correct when the icon is shown.
        validationView.setImageResource(isValid ? DrawableIds.icon_input_valid : DrawableIds.icon_input_invalid);
    }



    /**
     * Updates the password strength text and background colors to signify the strength
     * of password.
     *
     * @param securityType Strength to highlight
     */
    private void updatePasswordStrength(PasswordSecurityType securityType) {

        // Backgrounds of the three strength labels.
        Drawable weakDrawable = getResources().getDrawable(DrawableIds.brand_password_strength_weak);
        // Each label starts from its default drawable and text colour, and only the one matching
        // securityType is tinted. NONE, or any other value, leaves all three untinted.
        Drawable goodDrawable = getResources().getDrawable(DrawableIds.brand_password_strength_good);
        Drawable strongDrawable = getResources().getDrawable(DrawableIds.brand_password_strength_strong);

        int weakTextColor = getResources().getColor(ColorIds.brand_password_strength_text);
        int goodTextColor = getResources().getColor(ColorIds.brand_password_strength_text);
        int strongTextColor = getResources().getColor(ColorIds.brand_password_strength_text);

        // Apply colors for the password strength that was selected.
        if (securityType == PasswordSecurityType.WEAK) {

            // SRC_ATOP tints only the drawable's opaque pixels, so the label keeps its shape.
            weakDrawable.setColorFilter(
                    getResources().getColor(ColorIds.brand_password_strength_weak_background),
                    PorterDuff.Mode.SRC_ATOP);

            weakTextColor = getResources().getColor(ColorIds.brand_password_strength_weak_text);

        } else if (securityType == PasswordSecurityType.GOOD) {

            goodDrawable.setColorFilter(
                    getResources().getColor(ColorIds.brand_password_strength_good_background),
                    PorterDuff.Mode.SRC_ATOP);


            goodTextColor = getResources().getColor(ColorIds.brand_password_strength_good_text);

        } else if (securityType == PasswordSecurityType.STRONG) {

            strongDrawable.setColorFilter(
                    getResources().getColor(ColorIds.brand_password_strength_strong_background),
                    PorterDuff.Mode.SRC_ATOP);

            strongTextColor = getResources().getColor(ColorIds.brand_password_strength_strong_text);
        }

        // Apply the colors:

        // Background
        passwordCheckWeak.setBackgroundDrawable(weakDrawable);
        passwordCheckGood.setBackgroundDrawable(goodDrawable);
        passwordCheckBest.setBackgroundDrawable(strongDrawable);

        // Text
        passwordCheckWeakText.setTextColor(weakTextColor);
        passwordCheckGoodText.setTextColor(goodTextColor);
        passwordCheckStrongText.setTextColor(strongTextColor);
    }

    /**
     * Asks the listener to open the remote agreement.
     *
     * @param url   Url of the agreement
     * @param title Title of the agreement
     */
    private void openAgreement(String url, String title) {
        if (listener != null) {
            listener.openAgreement(url, title);
        }
    }


    // ****
    //
    // Setters and Getters
    //
    // ****

    /**
     * Sets the chosen country.
     *
     * @param country Selected country
     */
    public void setCountry(Country country) {
        // Only stores the value; countryText is refreshed in onResume, and the country is saved
        // with the instance state.
        this.country = country;
    }


    // ****
    //
    // Private methods
    //
    // ****


    /**
     * Logs the newly registered user in and passes the token to the connection manager.
     *
     * @param user Object from the registration response
     * @param password Password entered for the registration
     */
    private void registerUser(User user, String password) {
        String email = user.getEmail();
        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null; use a generic id in that case.
        if (deviceId == null) {
            deviceId = "android-emulator";
        }

        // After registering, this logs in with the entered password to get a token and stores it
        // before finishing.
        registrationService.login(email, password, deviceId)
                .flatMapCompletable(token -> FrogCamApplication.getSecureTokenStore()
                        .saveUserToken(token))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            // Registration success
                            if (isAdded()) {
                                // If the fragment is no longer added, neither the success event
                                // nor finishRegistration happens.
                                FrogCamApplication.getInstance()
                                        .getEventDispatcher()
                                            .report(new EventBuilder().eventForRegistrationSuccess(countryCode));
                                hideProgress();
                                finishRegistration();
                            }
                        }, this::handleRegistrationError
                );

    }

    @Override
    public String getScreenName() {
        return "Create Account";
    }


}
