/*
 * Shows the cloud's timezone list, lets the user search it and pick one, saves the pick through
 * the user API, and reports the result to the host activity. onCreate restores the selection from
 * saved state or arguments and starts loading; onCreateView builds the TimezoneAdapter that
 * receives the loaded list and search queries. Picking a timezone saves it right away. A save that
 * finishes while paused is delivered in onResume via the timezoneSavedPending flag. Load and save
 * failures offer a retry or an abort, and abort is reported to the host.
 */
package com.dordanix.frogcam.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView.OnQueryTextListener;

import app.drawable.AppLayoutIds;
import app.drawable.ColorIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.MenuIds;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.user.UserApi;
import app.arch.binding.optional.DataStreams;

import io.reactivex.functions.Consumer;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.SearchView;
import com.dordanix.frogcam.base.api.data.Timezones;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.service.SettingsService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;

import org.koin.java.standalone.KoinJavaComponent;

/**
 * Fragment that lists all the available timezones
 */
public class TimezonesFragment extends BaseFragment {

	/**
	 * Listens for user notifications in this fragment
	 */
	public interface TimezonesListener {
		/**
		 * Notification that the user has aborted this fragment completely
		 */
		public void onAbort();

		/**
		 * Notification that a new timezone has been saved
		 * 
		 * @param timezone
		 *            New timezone for this user
		 */
		public void onTimezoneSaved(String timezone);
	}

	/**
	 * Key used both for the argument passed in and for the saved instance state.
	 */
	public final static String TIMEZONE_KEY = TimezonesFragment.class.getCanonicalName() + ".timezone";

	private ListView timezonesList;
	private SearchView searchView = null;

	private String selectedTimezone = null;

	private TimezoneAdapter timezoneAdapter = null;

	private TimezonesListener listener = null;

	/**
	 * Set when a save succeeds while the fragment is not resumed; onResume clears it and sends the
	 * notification.
	 */
	private boolean timezoneSavedPending = false;

	/**
	 * Settings are read through a client-token API, while the save goes through the Koin-provided
	 * user API.
	 */
	private SettingsService apiService = new ApiFactory(TokenType.CLIENT_TOKEN).createApi(SettingsService.class);
	private UserApi userService = KoinJavaComponent.get(UserApi.class);
	private DataStreams schedulers = KoinJavaComponent.get(DataStreams.class);

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// Fails fast when the host activity does not implement TimezonesListener.
			listener = (TimezonesListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement "
					+ TimezonesListener.class.getCanonicalName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve the restored timezone
		if (savedInstanceState != null) {
			// A timezone from saved state takes precedence over the one passed in arguments.
			selectedTimezone = savedInstanceState.getString(TIMEZONE_KEY);
		}

		// Retrieve the passed in timezone
		if (selectedTimezone == null) {
			// Arguments are required when no saved timezone exists, since getArguments() is used
			// without a null check.
			selectedTimezone = getArguments().getString(TIMEZONE_KEY);
		}

		// Load the timezones from cloud
		loadTimezones();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.timezones_menu, menu);

		// Get the search menu item
		MenuItem searchItem = menu.findItem(ViewIds.action_search);
		// The action view is cast to the app's SearchView, which provides the styling setters used
		// below.
		searchView = (SearchView) searchItem.getActionView();
		searchView.setIconifiedByDefault(true);
		searchView.setSearchPlateBackground(getResources().getDrawable(DrawableIds.textfield_searchview_holo_light));

		searchView.setHintTextColor(getResources().getColor(ColorIds.base_search_placeholder));
		searchView.setTextColor(getResources().getColor(ColorIds.base_search_text));
		searchView.setTextSize(16);

		// Style the search icon and hint to both be the magnifying glass
		searchView.setSearchIcon(getResources().getDrawable(DrawableIds.ic_search_api_holo_light));
		searchView.setHintIcon(getResources().getDrawable(DrawableIds.ic_search_api_holo_light));
		searchView.setQueryHint(getString(StringResources.timezones_search_hint));

		searchView.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String query) {
				// Each keystroke refilters; the adapter matches a case-insensitive substring, and
				// an empty or null query restores the full list.
				timezoneAdapter.filterTimezones(query);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the SearchView's default handling, since
				// filtering already happened on change.
				return false;
			}

		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Load view
		final View view = inflater.inflate(AppLayoutIds.timezones_fragment, null, false);

		timezonesList = (ListView) view.findViewById(ViewIds.timezones_list);

		// Set the adapter and layout for the activity
		timezoneAdapter = new TimezoneAdapter(getBaseActivity(), selectedTimezone,
				new TimezoneAdapter.TimezoneSelectionListener() {
					// Each selection is saved immediately; there is no separate confirm step.
					public void onTimezoneSelected(String timezone) {
						selectedTimezone = timezone;

						saveTimezone();
					}
				});
		timezonesList.setAdapter(timezoneAdapter);

		// Set the on item click listener
		timezonesList.setOnItemClickListener(timezoneAdapter.getOnItemClickListener());
		// Until loading finishes the adapter's list is empty, so only the selected timezone, if
		// any, is shown.
		timezoneAdapter.rebuild();
		// Enables onCreateOptionsMenu, which wires the search box to the adapter.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		getBaseActivity().setTitle(getString(StringResources.timezones_title));

		((FrogCamApplication) this.getBaseActivity().getApplication()).trackScreen(getScreenName(),
				this.getBaseActivity(), TimezonesFragment.class.getName());

		// Delivers a save that completed while paused, using the current selection.
		if (timezoneSavedPending) {
			timezoneSavedPending = false;
			notifyTimezoneSaved(selectedTimezone);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the selected timezone
		outState.putSerializable(TIMEZONE_KEY, selectedTimezone);
	}

	/**
	 * Notifies the listener that the user has aborted this fragment
	 */
	private void notifyAbort() {
		if (listener != null) {
			listener.onAbort();
		}
	}

	/**
	 * Notifies listeners that the timezone has been selected
	 */
	private void notifyTimezoneSaved(String timezone) {
		if (listener != null) {
			listener.onTimezoneSaved(timezone);
		}
	}

	/**
	 * Retrieves the latest list of timezones
	 */
	private void loadTimezones() {
		// Loading starts in onCreate, so it may finish before onCreateView creates the adapter.
		showProgress();

		apiService.getTimezones()
		.subscribeOn(this.schedulers.getIo()).observeOn(this.schedulers.getMainThread())
				.subscribe(new Consumer<Timezones>() {
					@Override
					public void accept(Timezones value) {
						// A list that arrives before the adapter exists, or after detach, is
						// dropped and the progress indicator is left as is.
						if (!isAdded() || timezoneAdapter == null) {
							return;
						}
						hideProgress();
						// The result is copied into an array and handed to the adapter, and
						// rebuild() redraws it with the selected timezone first.
						String[] timezoneStrings = new String[value.size()];
						value.toArray(timezoneStrings);
						timezoneAdapter.setTimezones(timezoneStrings);
						timezoneAdapter.rebuild();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						// A failure arriving while paused is dropped without a dialog.
						if (!isAdded() || !isResumed()) {
							return;
						}
						hideProgress();

						// Handle any errors
						final ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
								getString(StringResources.timezones_loading_failed_alert_title),
								getString(StringResources.timezones_loading_failed_alert_message),
								getString(StringResources.timezones_loading_failed_alert_option_retry),
								getString(StringResources.timezones_loading_failed_alert_option_abort));
						dialog.setCancelable(false);
						dialog.setListener(new ChooserDialogFragment.Listener() {
							@Override
							public void onPositive() {
								// If user decides to retry, dismiss this dialog
								// and retry loading timezones
								dialog.dismiss();

								// Retry calls loadTimezones again, which shows progress and
								// resubscribes.
								loadTimezones();
							}

							@Override
							public void onNegative() {
								// User chooses to abort
								dialog.dismiss();

								// Abort tells the host to leave this screen.
								notifyAbort();
							}
						});
						dialog.show(getFragmentManager(), null);
					}
				});
	}

	/**
	 * Save the new timezone with the cloud and notify the listener that the
	 * timezone has been saved
	 */
	private void saveTimezone() {
		// Save the new timezone in the cloud
		showProgress();

		// Sends the current selection; retries from the error dialog resend whatever is selected
		// then.
		userService.updateTimeZone(selectedTimezone).subscribeOn(
				this.schedulers.getIo()).observeOn(this.schedulers.getMainThread()).subscribe(
				(user) -> {
					if (!isAdded()) {
						return;
					}
					hideProgress();
					// Progress is hidden first; the notification waits for onResume when the
					// fragment is paused.
					if (!isResumed()) {
						timezoneSavedPending = true;
						return;
					}
					notifyTimezoneSaved(selectedTimezone);
				}, (error) -> {
					if (!isAdded() || !isResumed()) {
			                return;
			        }
			        hideProgress();
			        // Recoverable cloud errors restart the session instead of offering a retry.
			        if (TimezonesFragment.this.getBaseActivity().isRecoverableCloudError(error)) {
			                TimezonesFragment.this.getBaseActivity().restartSession();
			                return;
			        }
			        // Handle any errors
			        CloudExceptionDialogBuilder eventBuilder = new CloudExceptionDialogBuilder(error,
			                TimezonesFragment.this.getContext());
			        // Continue retries the save; abort reports onAbort to the host.
			        eventBuilder.setTitle(getString(StringResources.timezones_saving_failed_alert_title))
			                .setMessage(getString(StringResources.timezones_saving_failed_alert_message))
			                .setContinueAction(() -> TimezonesFragment.this.saveTimezone())
			                .setAbortAction(() -> TimezonesFragment.this.notifyAbort()).build()
			                .show(TimezonesFragment.this.getBaseActivity().getSupportFragmentManager(), null);
				
		});
	}

	@Override
	public String getScreenName() {
		// Name passed to trackScreen in onResume.
		return "Time Zones";
	}

}
