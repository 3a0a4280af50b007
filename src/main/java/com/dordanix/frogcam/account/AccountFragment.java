/*
 * Shows the signed-in user's email, time zone and newsletter setting, along with entry points for
 * password change, two-factor settings, suspension and sign-out. UserSession is the shared store:
 * updateUi always redraws from it, and the network results write to it or refresh it before a
 * redraw. Navigation goes to the host through Callbacks, which onAttach requires the host to
 * implement, and every tap also reports an analytics button event. Network calls run on the IO
 * scheduler and deliver on the main thread, and most handlers return early once the fragment is no
 * longer added and resumed.
 */
package com.dordanix.frogcam.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.ToggleButton;

import app.account.GetAccountUseCase;
import app.account.AccountSync;
import app.account.SyncAccountUseCase;
import app.arch.binding.error.CloudFailureEntity;
import app.arch.binding.optional.DataStreams;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.user.Account;
import app.user.User;
import app.user.UserApi;
import analytics.event.EventBuilder;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.BaseActivity;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.evvoto.businesslogic.api.CloudException;

import org.koin.java.standalone.KoinJavaComponent;

public class AccountFragment extends BaseFragment {

	/**
	 * View references are null until onCreateView runs.
	 */
	private TextView emailText;
	private TextView timezoneText;
	private TextView passwordText;
	private TextView mfaText;
	private ToggleButton newsletterToggle;
	private TextView newsletterText;

	private TableRow timezoneRow;

	/**
	 * Set in onAttach. The private navigation helpers check it for null before delegating.
	 */
	private Callbacks callbacks;

	/**
	 * Resolved from the Koin container when the fragment is constructed. suspendApi also carries
	 * the newsletter call, and signOffApi.sync performs the sign-off.
	 */
	private UserApi suspendApi = KoinJavaComponent.get(UserApi.class);
	private AccountSync signOffApi = KoinJavaComponent.get(AccountSync.class);
	private GetAccountUseCase tokenProvider = KoinJavaComponent.get(GetAccountUseCase.class);
	private SyncAccountUseCase accountRepository = KoinJavaComponent.get(SyncAccountUseCase.class);
	private DataStreams schedulers = KoinJavaComponent.get(DataStreams.class);

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// The cast is wrapped so a host lacking the interface fails with a message naming
		// Callbacks.
		try {
			callbacks = (Callbacks)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + Callbacks.class.getCanonicalName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The account is loaded only on first creation. After recreation, onCreateView still draws
		// from UserSession.
		if (savedInstanceState == null) {
			loadAccount();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(AppLayoutIds.account_fragment, container, false);

		emailText = (TextView)content.findViewById(ViewIds.account_text_email_value);
		timezoneText = (TextView)content.findViewById(ViewIds.account_text_timezone_value);
		passwordText = (TextView) content.findViewById(ViewIds.account_text_password);
		mfaText = (TextView) content.findViewById(ViewIds.account_text_mfa);
		newsletterText = (TextView) content.findViewById(ViewIds.account_text_newsletter);
		timezoneRow = (TableRow)content.findViewById(ViewIds.account_row_timezone);
		newsletterToggle = (ToggleButton) content.findViewById(ViewIds.account_toggle_newsletter_value);

		View accountTable = content.findViewById(ViewIds.account_table_basic);

		// For social logins the whole basic account table is hidden at the visibility call below.
		boolean isLoggedInWithSocial = UserSession.getInstance().isLoggedInWithSocial(this.getContext());

		TableRow passwordRow = (TableRow)content.findViewById(ViewIds.account_row_password);
		passwordRow.setOnClickListener(v -> {
			FrogCamApplication.getInstance().getEventDispatcher().report(
					new EventBuilder().eventForButtonTapEvent("Change Password", passwordText.getText().toString()));
			openChangePassword();
		});

		TableRow mfaRow = (TableRow)content.findViewById(ViewIds.account_row_mfa);
		mfaRow.setOnClickListener(v -> {
			FrogCamApplication.getInstance().getEventDispatcher().report(
					new EventBuilder().eventForButtonTapEvent("2FA Settings", mfaText.getText().toString()));
			openMfaSettings();
		});

		accountTable.setVisibility(isLoggedInWithSocial ? View.GONE : View.VISIBLE);

		TableRow newsletterRow = (TableRow) content.findViewById(ViewIds.account_row_newsletter);
		newsletterRow.setOnClickListener(v -> {
			// A tap on the row inverts the toggle. Because the toggle's change listener is
			// installed by updateUi, setChecked then also reports its own event and calls
			// setNewsletter.
			boolean isSubscribed = !newsletterToggle.isChecked();
			String newsletterSubscribe = isSubscribed ? "Enable" : "Disable";
			FrogCamApplication.getInstance().getEventDispatcher().report(
					new EventBuilder().eventForButtonTapEvent(
							String.format("Newsletter - %s", newsletterSubscribe), newsletterText.getText().toString()));
			newsletterToggle.setChecked(isSubscribed);
		});

		Button suspendButton = (Button)content.findViewById(ViewIds.account_button_suspend);
		// Shown only when the profile's getDeactivateAccount flag is true.
		suspendButton.setVisibility(!UserSession.getInstance().getProfile().getDeactivateAccount() ? View.GONE : View.VISIBLE);
		suspendButton.setOnClickListener(v -> {
			FrogCamApplication.getInstance().getEventDispatcher().report(
					new EventBuilder().eventForButtonTapEvent("Suspend", suspendButton.getText().toString()));
			confirmSuspend();
		});

		Button signOffButton = (Button)content.findViewById(ViewIds.account_button_signoff);
		signOffButton.setOnClickListener(v -> {
			FrogCamApplication.getInstance().getEventDispatcher().report(
					new EventBuilder().eventForButtonTapEvent("Sign out", signOffButton.getText().toString()));
			confirmSignOff();
		});

		// Draws immediately from whatever the session holds, and loadAccount redraws once its data
		// arrives.
		updateUi();

		return content;
	}

	@Override
	public void onResume() {
		super.onResume();

		getBaseActivity().setTitle(StringResources.account_title);
		((FrogCamApplication)getBaseActivity().getApplication()).trackScreen(getScreenName(), getBaseActivity(), AccountFragment.class.getName());
	}

	@Override
	public String getScreenName() {
		return "User Account";
	}

	private void loadAccount() {
		showProgress();
		// andThen starts get only after sync completes. The emitted account is not read, because
		// updateUi takes its values from UserSession.
		accountRepository.sync().andThen(tokenProvider.get())
				.subscribeOn(schedulers.getIo())
				.observeOn(schedulers.getMainThread())
				.subscribe(account -> {
					if (!isAdded() || !isResumed()) {
						return;
					}
					hideProgress();
					updateUi();
				}, error -> {
					if (!isAdded() || !isResumed()) {
						return;
					}
					hideProgress();
					// A recoverable cloud error restarts the session, while any other error only
					// clears the progress indicator.
					if (getBaseActivity().isRecoverableCloudError(error)) {
						getBaseActivity().restartSession();
					}
				});
	}

	private void openTimezone(String currentSelection) {
		if (callbacks != null) {
			callbacks.openTimezone(currentSelection);
		}
	}

	private void onLogoutRequested() {
		if (callbacks != null) {
			callbacks.logout();
		}
	}

	private void openChangePassword() {
		if (callbacks != null) {
			callbacks.openChangePassword();
		}
	}

	private void openMfaSettings() {
		if (callbacks != null) {
			callbacks.openMfaSettings();
		}
	}

	private void confirmSignOff() {
		final ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
				getString(StringResources.account_alert_logout_title),
				SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.account_alert_logout_message),
				getString(StringResources.account_alert_logout_option_yes),
				getString(StringResources.account_alert_logout_option_no));

		dialog.setListener(new ChooserDialogFragment.Listener() {
			@Override
			public void onPositive() {
				getBaseActivity().showProgress();

				// On success the host is asked to log out. On failure only the progress is hidden
				// and the user stays on this screen.
				signOffApi.sync()
						.subscribeOn(schedulers.getIo())
						.observeOn(schedulers.getMainThread())
						.subscribe(() -> {
							hideProgress();
							onLogoutRequested();
						}, e -> hideProgress());

				// The dialog is dismissed as soon as the request starts, without waiting for its
				// result.
				dialog.dismiss();
			}

			@Override
			public void onNegative() {
				dialog.dismiss();
			}
		});

		dialog.show(getFragmentManager(), null);
	}

	private void confirmSuspend() {
		final SkinStringResolver resolver = SkinStringResolver.getInstance();
		final ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
				getString(StringResources.account_suspend_alert_title),
				resolver.resolveResId(FrogCamApplication.getAppContext(), StringResources.account_suspend_alert_message),
				getString(StringResources.account_suspend_alert_option_yes),
				getString(StringResources.account_suspend_alert_option_no));

		dialog.setListener(new ChooserDialogFragment.Listener() {
			@Override
			public void onPositive() {
				showProgress();

				// After a successful suspension the user is signed off, whatever the sign-off call returns
				suspendApi.suspendUser()
						.subscribeOn(schedulers.getIo())
						.observeOn(schedulers.getMainThread())
						.subscribe(() -> signOffApi.sync()
								.subscribeOn(schedulers.getIo())
								.observeOn(schedulers.getMainThread())
								.subscribe(() -> {
									// Both the success branch and the error branch of sign-off end
									// in logout, so a completed suspension always leaves the
									// screen.
									if (!isAdded() || !isResumed()) {
										return;
									}
									hideProgress();
									onLogoutRequested();
								}, e -> {
									if (!isAdded() || !isResumed()) {
										return;
									}
									hideProgress();
									onLogoutRequested();
								}), error -> {
							if (!isAdded() || !isResumed()) {
								return;
							}
							// The activity is read only after the isAdded check has passed, so it
							// is present here.
							BaseActivity activity = getBaseActivity();
							hideProgress();
							if (activity.isRecoverableCloudError(error)) {
								activity.restartSession();
							} else {
								// A null-safe chain pulls out the failure code. A
								// non-CloudException, a missing failure or a missing code each
								// gives null, and the builder's default message is kept.
								CloudException ce = (error instanceof CloudException) ? (CloudException)error : null;
								CloudFailureEntity ed = ce != null ? ce.getFailure() : null;
								String ec = ed != null ? ed.getCode() : null;

								CloudExceptionDialogBuilder builder = new CloudExceptionDialogBuilder(error, getContext());
								if (ec != null) {
									// Only these three codes replace the message with a specific
									// explanation. Any other code keeps the default text built
									// from the error.
									if (ec.equals("consumer.OpenOrderExists")) {
										builder.setMessage(resolver.resolveResId(getContext(), StringResources.account_suspend_alert_open_order_message));
									} else if (ec.equals("consumer.UnpaidInvoiceExists")) {
										builder.setMessage(resolver.resolveResId(getContext(), StringResources.account_suspend_alert_unpaid_invoice_message));
									} else if (ec.equals("consumer.SubscriptionExists")) {
										builder.setMessage(resolver.resolveResId(getContext(), StringResources.account_suspend_alert_active_subscription_message));
									}
								}

								builder.build().show(activity.getSupportFragmentManager(), null);
							}
						});

				dialog.dismiss();
			}

			@Override
			public void onNegative() {
				dialog.dismiss();
			}
		});

		dialog.show(getFragmentManager(), null);
	}

	public void setTimezone(String newSelection) {
		// A null or empty selection is ignored, and the session keeps its previous time zone.
		if (Strings.isNullOrEmpty(newSelection)) {
			return;
		}

		UserSession session = UserSession.getInstance();
		// The selection is written to the session user, so later updateUi calls show it too.
		session.getUser().setTimeZone(newSelection);

		if (timezoneText != null) {
			timezoneText.setText(newSelection);
		}
	}

	private void updateUi() {
		Account account = UserSession.getInstance().getAccount();
		User user = UserSession.getInstance().getUser();
		// A missing user gives an empty email and a null time zone. A missing account counts as
		// not subscribed.
		final String email = user != null ? user.getName() : "";
		final String timezone = user != null ? user.getTimeZone() : null;
		final boolean subscribed = account != null && account.isNewsletterSubscribed();

		if (emailText != null) {
			emailText.setText(email);

			emailText.setText(email);
		}

		if (timezoneText != null) {
			timezoneText.setText(timezone);
		}

		// The listener is set again on each redraw so it captures the current time zone passed to
		// openTimezone.
		timezoneRow.setOnClickListener(v -> {
			FrogCamApplication.getInstance().getEventDispatcher().report(
					new EventBuilder().eventForButtonTapEvent("Time zone", timezoneText.getText().toString()));
			openTimezone(timezone);
		});

		if (newsletterToggle != null) {
			// The listener is removed before setChecked so the programmatic update neither reports
			// an event nor calls setNewsletter, and it is reinstalled afterwards. For example, if
			// the session says subscribed, the toggle turns on silently.
			newsletterToggle.setOnCheckedChangeListener(null);
			newsletterToggle.setChecked(subscribed);
			newsletterToggle.setOnCheckedChangeListener((v, isChecked) -> {
				String newsletterSubscribe = isChecked ? "Enable" : "Disable";
				FrogCamApplication.getInstance().getEventDispatcher().report(
						new EventBuilder().eventForButtonTapEvent(
								String.format("Newsletter - %s", newsletterSubscribe), newsletterText.getText().toString()));
				setNewsletter(isChecked);
			});
		}
	}

	private void setNewsletter(boolean subscribe) {
		showProgress();

		// On success the session account's flag is updated before the redraw. On a non-recoverable
		// error the dialog is shown and updateUi resets the toggle from the unchanged session. For
		// example, if the user switches it on and the call fails, the account still reads false,
		// so the toggle returns to off.
		suspendApi.subscribeToNewsletter(subscribe)
				.subscribeOn(schedulers.getIo())
				.observeOn(schedulers.getMainThread())
				.subscribe(() -> {
					if (!isAdded() || !isResumed()) {
						return;
					}

					hideProgress();
					Account account = UserSession.getInstance().getAccount();

					if (account != null) {
						account.setNewsletterSubscribed(subscribe);
					}

					updateUi();
				}, (e) -> {
					if (!isAdded() || !isResumed()) {
						return;
					}

					hideProgress();

					if (getBaseActivity().isRecoverableCloudError(e)) {
						getBaseActivity().restartSession();
					} else {
						new CloudExceptionDialogBuilder(e, this.getContext()).build().show(getBaseActivity().getSupportFragmentManager(), null);

						updateUi();
					}
				});
	}

	/**
	 * Navigation requests the host activity must handle. onAttach enforces this with its cast.
	 */
	public interface Callbacks {
		void openChangePassword();

		void openMfaSettings();

		void logout();

		void openTimezone(String currentSelection);
	}
}
