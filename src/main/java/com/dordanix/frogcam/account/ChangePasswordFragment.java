/*
 * Runs the change-password screen: three password fields with show/hide toggles, a live strength
 * indicator under the new-password field, and a submit button. Input is checked locally first.
 * Only valid input goes to the user API's changePassword call, which runs on the IO scheduler and
 * reports back on the main thread. Both outcomes go through runWhenResumed, so dialogs are only
 * shown while the fragment is resumed; a result that arrives while paused waits for onResume. On
 * success the fields are cleared and the hosting activity, which onAttach requires to implement
 * ChangePasswordListener, is notified.
 */
package com.dordanix.frogcam.account;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import app.drawable.AnimIds;
import app.drawable.AppLayoutIds;
import app.drawable.ColorIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.user.User;
import app.user.UserApi;
import analytics.event.EventBuilder;
import app.features.auth.GetUserTokenUseCase;
import app.arch.binding.optional.DataStreams;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.EditText;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.utilities.validation.PasswordSecurityType;
import com.dordanix.frogcam.base.utilities.validation.PasswordValidator;

import org.koin.java.standalone.KoinJavaComponent;

/**
 * Fragment that handles updating the users password
 */
public class ChangePasswordFragment extends BaseFragment {
	// Container Activity must implement this interface
	public interface ChangePasswordListener {
		/**
		 * Called by the success dialog's continue action, after the three fields have been
		 * cleared.
		 */
		public void onPasswordChanged();
	}

	private EditText oldPasswordField;
	private EditText newPasswordField;
	private EditText confirmPasswordField;
	private ImageButton oldPasswordToggle;
	private ImageButton newPasswordToggle;
	private ImageButton confirmPasswordToggle;
	/**
	 * Each flag tracks whether its field currently shows plain text; togglePasswordVisibility's
	 * return value is written back here after every tap.
	 */
	boolean oldPasswordVisible = false;
	boolean newPasswordVisible = false;
	boolean confirmPasswordVisible = false;

	private TableRow passwordCheckRow;
	private RelativeLayout weakStrengthLayout;
	private TextView weakStrengthText;
	private RelativeLayout goodStrengthLayout;
	private TextView goodStrengthText;
	private RelativeLayout bestStrengthLayout;
	private TextView bestStrengthText;
	/**
	 * Stays NONE here, so the indicator drawn in onCreateView starts with no tier highlighted.
	 */
	private PasswordSecurityType passwordStrength = PasswordSecurityType.NONE;

	private PasswordValidator passwordChecker = new PasswordValidator();
	private ChangePasswordListener listener;
	private UserApi sessionService;
	private DataStreams schedulers;
	
	/**
	 * Services are fetched from Koin at construction, so they already exist before onAttach or
	 * onCreateView run.
	 */
	public ChangePasswordFragment() {
		GetUserTokenUseCase tokenSource = KoinJavaComponent.get(GetUserTokenUseCase.class);
		this.sessionService = KoinJavaComponent.get(UserApi.class);
		this.schedulers = KoinJavaComponent.get(DataStreams.class);
	}

	private void submitPasswordChange() {
		User user = UserSession.getInstance().getUser();
		// With no user in the session, the request is sent with an empty username rather than
		// aborting.
		String username = user != null ? user.getName() : "";
		String oldPassword = oldPasswordField.getText().toString();
		String newPassword = newPasswordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();

		boolean passwordIsOk = passwordChecker.isAcceptable(newPassword);

		boolean fieldsFilledOut = !oldPassword.isEmpty() && !newPassword.isEmpty() && !confirmPassword.isEmpty();
		// Any one failed check blocks submission; for example old "a", new "b", empty confirm
		// passes the filled-out test only for two fields, so it is rejected here.
		if (!fieldsFilledOut || !newPassword.equals(confirmPassword) || oldPassword.equals(newPassword)
		        || !passwordIsOk) {
			// Only the first matching problem is reported, in this order: empty old, empty new,
			// unacceptable new, new same as old, confirmation mismatch. An empty confirm field
			// with the rest valid falls through to the mismatch message.
			String message = "";
			if (oldPassword.isEmpty()) {
				message = getString(StringResources.enter_old_password);
			} else if (newPassword.isEmpty()) {
				message = getString(StringResources.enter_new_password);
			} else if (!passwordIsOk) {
				message = String.format(SkinStringResolver.getInstance().resolveResId(
				        FrogCamApplication.getAppContext(),
				        StringResources.change_password_no_valid_new_password_alert_message),
				        8);
			} else if (oldPassword.equals(newPassword)) {
				message = getString(StringResources.enter_different_new_passwords);
			} else if (!newPassword.equals(confirmPassword)) {
				message = getString(StringResources.enter_same_new_passwords);
			}
			// The error dialog replaces any network call; nothing below runs for invalid input.
			AlertDialogFragment.newInstance(getString(StringResources.error_input_title), message).show(
			        this.getFragmentManager(), null);
			return;
		}

		// The progress indicator shown here is hidden in both the success and error callbacks.
		getBaseActivity().hideKeyboard();
		this.showProgress();
		Settings.Secure.getString(this.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		// Subscribing on IO and observing on the main thread lets both callbacks touch views
		// directly.
		sessionService.changePassword(username, oldPassword, newPassword).subscribeOn(this.schedulers.getIo()).observeOn(this.schedulers.getMainThread())
				.subscribe(() -> runWhenResumed(() -> {
				    hideProgress();
				    AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(StringResources.error_input_title),
				            getString(StringResources.password_change_succeeded));
				    // Fields are cleared and the listener called only when the user continues from
				    // the dialog, not when the request completes.
				    Runnable doOnSuccess = () -> {
				        oldPasswordField.setText("");
				        newPasswordField.setText("");
				        confirmPasswordField.setText("");
				        if (listener != null) {
				            listener.onPasswordChanged();
				        }
				    };
				    dialog.setContinueAction(doOnSuccess);
				    // Non-cancelable, so back or outside taps cannot dismiss it and skip the
				    // clearing and notification.
				    dialog.setCancelable(false);
				    dialog.show(getFragmentManager(), null);
				}), (error) -> runWhenResumed(() -> {
		            hideProgress();
		            // Errors the activity classes as recoverable restart the session instead of
		            // showing any dialog.
		            if (getBaseActivity().isRecoverableCloudError(error)) {
		            		getBaseActivity().restartSession();
		                    return;
		            }
		            CloudExceptionDialogBuilder dialogBuilder = new CloudExceptionDialogBuilder(error,
		                    ChangePasswordFragment.this.getContext());
		            dialogBuilder.build().show(getBaseActivity().getSupportFragmentManager(), null);
				}));
	}

	/**
	 * Holds at most one deferred result; a second deferral overwrites the first.
	 */
	private Runnable pendingResult;

	/**
	 * Drops the action if the fragment is detached, parks it if attached but not resumed, and runs
	 * it at once otherwise.
	 */
	private void runWhenResumed(Runnable action) {
		if (!isAdded()) {
			return;
		}
		if (!isResumed()) {
			pendingResult = action;
			return;
		}
		action.run();
	}

	/**
	 * Each reveal button is shown only while its own field has focus; INVISIBLE rather than GONE
	 * keeps the button's space in the layout.
	 */
	private void setupFocusListeners() {
		oldPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				oldPasswordToggle.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
			}
		});
		newPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				newPasswordToggle.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
			}
		});
		confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				confirmPasswordToggle.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	private void setupChangeButton(final View view) {
		Button changePasswordButton = (Button) view.findViewById(ViewIds.change_password_button);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button changePasswordButton = (Button) v;
				final EventBuilder eventBuilder = new EventBuilder();
				// The tap is reported with the button's current label before validation, so
				// rejected submissions are counted too.
				FrogCamApplication.getInstance().getEventDispatcher().report(
				        eventBuilder.eventForButtonTapEvent("Change Password", changePasswordButton.getText().toString()));

				submitPasswordChange();
				// Runs after submitPasswordChange, so the keyboard is hidden even when validation
				// fails and an error dialog appears.
				getBaseActivity().hideKeyboard();
			}
		});
	}

	@Override
    public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
            this.listener = (ChangePasswordListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + ChangePasswordListener.class.getCanonicalName());
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		setHasOptionsMenu(true);
		// Views are looked up from this inflated root; every field set below must be assigned
		// before any listener that reads it can fire.
		final View view = inflater.inflate(AppLayoutIds.change_password_fragment, container, false);

		oldPasswordField = (EditText) view.findViewById(ViewIds.password_old_text);
		newPasswordField = (EditText) view.findViewById(ViewIds.password_new_text);
		confirmPasswordField = (EditText) view.findViewById(ViewIds.password_new_confirm_text);

		oldPasswordToggle = (ImageButton) view.findViewById(ViewIds.old_password_visibility_button);
		oldPasswordToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The helper returns the new state, which replaces the flag; skipping the
				// assignment would leave the flag and the field out of step.
				oldPasswordVisible = togglePasswordVisibility(oldPasswordToggle, oldPasswordField, oldPasswordVisible);
			}
		});

		newPasswordToggle = (ImageButton) view.findViewById(ViewIds.new_password_visibility_button);
		newPasswordToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newPasswordVisible = togglePasswordVisibility(newPasswordToggle, newPasswordField, newPasswordVisible);
			}
		});

		confirmPasswordToggle = (ImageButton) view.findViewById(ViewIds.new_confirm_password_visibility_button);
		confirmPasswordToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmPasswordVisible = togglePasswordVisibility(confirmPasswordToggle, confirmPasswordField, confirmPasswordVisible);
			}
		});

		newPasswordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Strength and row visibility are recomputed from the full text after every edit.
				ChangePasswordFragment.this.updateStrengthIndicator(passwordChecker.getSecurityType(s.toString()));
				ChangePasswordFragment.this.updateCheckRowVisibility(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		setupFocusListeners();
		TextView password_hint = (TextView) view.findViewById(ViewIds.password_hint);
		// The hint string's format argument is filled with 8.
		String hintText = String.format(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(),
		        StringResources.change_password_password_hint), 8);
		password_hint.setText(hintText);

		passwordCheckRow = (TableRow) view.findViewById(ViewIds.password_check_row);
		// Hidden until the new-password field has text; updateCheckRowVisibility slides it in on
		// the first character.
		passwordCheckRow.setVisibility(View.GONE);

		weakStrengthLayout = (RelativeLayout) view.findViewById(ViewIds.password_check_weak);
		goodStrengthLayout = (RelativeLayout) view.findViewById(ViewIds.password_check_good);
		bestStrengthLayout = (RelativeLayout) view.findViewById(ViewIds.password_check_best);

		weakStrengthText = (TextView) view.findViewById(ViewIds.password_check_weak_text);
		goodStrengthText = (TextView) view.findViewById(ViewIds.password_check_good_text);
		bestStrengthText = (TextView) view.findViewById(ViewIds.password_check_best_text);

		updateStrengthIndicator(passwordStrength);

		setupChangeButton(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Title and screen tracking are refreshed on every resume, then any result parked by
		// runWhenResumed is delivered.
		getBaseActivity().setTitle(StringResources.change_password_title);

		FrogCamApplication application = (FrogCamApplication) getBaseActivity().getApplication();
		application.trackScreen(getScreenName(), getBaseActivity(), ChangePasswordFragment.class.getName());
		if (pendingResult != null) {
			// The field is cleared before running the action, so an action that defers again is
			// not overwritten and not run twice.
			Runnable action = pendingResult;
			pendingResult = null;
			action.run();
		}
	}

	private void updateCheckRowVisibility(final String value) {
		if (value.length() > 0) {
			// Slides in only when the row is hidden, so typing further characters does not replay
			// the animation.
			if (passwordCheckRow.getVisibility() == View.GONE || passwordCheckRow.getVisibility() == View.INVISIBLE) {
				passwordCheckRow.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(getBaseActivity().getBaseContext(),
				        AnimIds.slide_in_top);
				passwordCheckRow.startAnimation(animation);
			}
		} else {
			// Reached each time the text becomes empty, starting the slide-out animation on the
			// visible row.
			Animation animation = AnimationUtils.loadAnimation(getBaseActivity().getBaseContext(),
			        AnimIds.slide_out_top);
			passwordCheckRow.startAnimation(animation);
			// The row is set GONE 300 ms later rather than at once, so the slide-out runs on a row
			// that is still shown.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					passwordCheckRow.setVisibility(View.GONE);
				}
			}, 300);
		}
	}

	/**
	 * Starts every tier from freshly loaded drawables and the shared default text colour, then
	 * tints only the tier matching the given type; NONE or any other value leaves all three in the
	 * default look.
	 */
	private void updateStrengthIndicator(PasswordSecurityType passwordStrength) {
		Drawable weakBackground = getResources().getDrawable(DrawableIds.common_password_strength_weak);
		Drawable goodBackground = getResources().getDrawable(DrawableIds.common_password_strength_good);
		Drawable bestBackground = getResources().getDrawable(DrawableIds.common_password_strength_strong);
		int weakTextColor = getResources().getColor(ColorIds.common_password_strength_text);
		int goodTextColor = getResources().getColor(ColorIds.common_password_strength_text);
		int strongTextColor = getResources().getColor(ColorIds.common_password_strength_text);

		// For example GOOD tints only the middle background and text, while weak and best keep the
		// defaults set above.
		if (passwordStrength == PasswordSecurityType.WEAK) {
			weakBackground.setColorFilter(getResources().getColor(ColorIds.common_password_strength_weak_background),
			        PorterDuff.Mode.SRC_ATOP);
			weakTextColor = getResources().getColor(ColorIds.common_password_strength_weak_text);
		} else if (passwordStrength == PasswordSecurityType.GOOD) {
			goodBackground.setColorFilter(getResources().getColor(ColorIds.common_password_strength_good_background),
			        PorterDuff.Mode.SRC_ATOP);
			goodTextColor = getResources().getColor(ColorIds.common_password_strength_good_text);
		} else if (passwordStrength == PasswordSecurityType.STRONG) {
			bestBackground.setColorFilter(getResources().getColor(ColorIds.common_password_strength_strong_background),
			        PorterDuff.Mode.SRC_ATOP);
			strongTextColor = getResources().getColor(ColorIds.common_password_strength_strong_text);
		}
		// All three backgrounds and colours are reapplied on each call, so a previously
		// highlighted tier is reset.
		weakStrengthLayout.setBackgroundDrawable(weakBackground);
		goodStrengthLayout.setBackgroundDrawable(goodBackground);
		bestStrengthLayout.setBackgroundDrawable(bestBackground);

		weakStrengthText.setTextColor(weakTextColor);
		goodStrengthText.setTextColor(goodTextColor);
		bestStrengthText.setTextColor(strongTextColor);
	}

	/*
	 * Changes the image of the toggle button to reflect the state of the password field.
	 */
	private boolean togglePasswordVisibility(final ImageButton toggleButton, final EditText textField,
	        final boolean isCurrentlyVisible) {

		// Show or hide the text depending on the current state of the textField
		final TransformationMethod newTransformationMethod = isCurrentlyVisible ? PasswordTransformationMethod
		        .getInstance() : HideReturnsTransformationMethod.getInstance();
		// Hidden fields switch to plain text with the conceal icon; visible fields switch back to
		// masked text with the reveal icon.
		final int newDrawableId = isCurrentlyVisible ? DrawableIds.button_input_reveal
		        : DrawableIds.button_input_conceal;

		// Label names the action being taken: "Reveal" when the field was hidden.
		String eventLabel = isCurrentlyVisible ? "Conceal" : "Reveal";
		String eventType = null;

		if (toggleButton == oldPasswordToggle) {
			eventType = "Old Password - " + eventLabel;
		} else if (toggleButton == newPasswordToggle) {
			eventType = "New Password - " + eventLabel;
		} else if (toggleButton == confirmPasswordToggle) {
			eventType = "Confirm Password - " + eventLabel;
		}

		// No event is sent for a button other than the three known toggles.
		if (eventType != null) {
			FrogCamApplication.getInstance().getEventDispatcher().report(
			        new EventBuilder().eventForButtonTapEvent(eventType, null));
		}

		textField.setTransformationMethod(newTransformationMethod);

		// Move the cursor back to the end of the textField
		textField.setSelection(textField.getText().length());
		toggleButton.setImageDrawable(getResources().getDrawable(newDrawableId));

		// The caller stores this as the field's new visibility flag.
		return !isCurrentlyVisible;
	}

	@Override
	public String getScreenName() {
		// Name passed to trackScreen in onResume.
		return "Change Password";
	}
}
