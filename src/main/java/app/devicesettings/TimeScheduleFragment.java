/*
 * Edits one time schedule, either a new one or an existing one identified by its index. The mode
 * is fixed in `onCreate`: a non-negative index means editing. Time picker dialogs change the
 * schedule's start and end in place and refresh the two-row adapter on confirm. Create and save,
 * from the menu or the footer buttons, reject a schedule whose start equals its end and otherwise
 * hand it to the listener. Remove is passed on without a check. The schedule, index and time-set
 * flag survive recreation through saved state.
 */
package app.devicesettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TimePicker;

import analytics.event.EventBuilder;
import analytics.event.EventDispatcher;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import device.settings.group.TimeSchedule;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.TimePickerDialogFragment;

public class TimeScheduleFragment extends BaseSettingsFragment implements TimeRangeAdapter.TimeRangeListener {
    private TimeSchedule timeSchedule = null;
    /**
     * -1 marks a new schedule; otherwise it is the position in the parent's schedules array,
     * passed back unchanged.
     */
    private int scheduleIndex = -1;
    private boolean editing = false;
    /**
     * While false, moving the start time also moves the end time to one hour later; once true, the
     * end is left alone.
     */
    private boolean userSetTime = false;

    private ListView listView;
    private TimeRangeAdapter adapter = null;

    private TimeScheduleListener listener = null;

    private boolean createSchedule() {
        // Equal total minutes are rejected: 09:00 to 09:00 gives 540 and 540, so an error dialog
        // appears and false is returned.
        if (timeSchedule.getStartTime().getTotalMinutes() == timeSchedule.getEndTime().getTotalMinutes()) {
            final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                    getString(StringResources.error_input_title),
                    getString(StringResources.devicesettings_time_schedule_save_error_alert_message));

            dialog.show(getFragmentManager(), null);
            return false;
        }

        // Navigating away is the listener's job; with no listener this still returns true but
        // nothing happens.
        if (listener != null) {
            listener.onTimeScheduleAdded(timeSchedule);
        }

        return true;
    }

    private boolean saveSchedule() {
        if (timeSchedule.getStartTime().getTotalMinutes() == timeSchedule.getEndTime().getTotalMinutes()) {
            final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                    getString(StringResources.error_input_title),
                    getString(StringResources.devicesettings_time_schedule_save_error_alert_message));

            dialog.show(getFragmentManager(), null);
            return false;
        }

        if (listener != null) {
            // Same check as `createSchedule`, but the result is reported as an update at
            // `scheduleIndex`.
            listener.onTimeScheduleUpdated(timeSchedule, scheduleIndex);
        }

        return true;
    }

    @Override
    public boolean isBackNavigable() {
        return super.isBackNavigable();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            timeSchedule = (TimeSchedule) savedInstanceState.getSerializable("time_schedule_item");
            // Defaults to false when the key is absent.
            userSetTime = savedInstanceState.getBoolean("did_user_set_time", false);
            scheduleIndex = savedInstanceState.getInt("schedule_index", -1);
        }

        // Arguments are used only if saved state held no schedule; the arguments key for the index
        // is `index`, while saved state uses `schedule_index`.
        if (timeSchedule == null) {
            final Bundle args = getArguments();
            timeSchedule = (TimeSchedule) args.getSerializable("time_schedule_item");
            scheduleIndex = args.getInt("index", -1);
        }

        // Edit mode forces `userSetTime` true, so an existing schedule's end time is never moved
        // automatically.
        editing = scheduleIndex >= 0;
        userSetTime = editing || userSetTime;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        MenuItem menuItem;

        // Exactly one action is added, save when editing and create otherwise, so only one of the
        // two ids can reach `onOptionsItemSelected`.
        if (editing) {
            menuItem = menu.add(Menu.NONE, ViewIds.action_save, 1,
                    getString(StringResources.devicesettings_time_schedule_option_save));
        } else {
            menuItem = menu.add(Menu.NONE, ViewIds.action_create, 1,
                    getString(StringResources.devicesettings_time_schedule_option_create));
        }

        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(AppLayoutIds.devicesettings_time_schedule_fragment, null, false);

        listView = (ListView) v.findViewById(ViewIds.devicesettings_list);

        // The footer holds create, save and remove buttons; the branch below hides the ones that
        // do not fit the mode.
        final View footer = inflater.inflate(AppLayoutIds.devicesettings_time_schedule_fragment_list_footer, null, false);
        final Button createButton = (com.dordanix.frogcam.base.Button) footer.findViewById(ViewIds.devicesettings_create_schedule_button);
        final Button saveButton = (com.dordanix.frogcam.base.Button) footer.findViewById(ViewIds.devicesettings_save_schedule_button);
        final Button removeButton = (com.dordanix.frogcam.base.Button) footer.findViewById(ViewIds.devicesettings_remove_schedule_button);

        if (editing) {
            createButton.setVisibility(View.GONE);

            // Reports the tap event, then saves; a validation failure shows the dialog, and the
            // return value is ignored.
            saveButton.setOnClickListener(v1 -> {
                Button button = (com.dordanix.frogcam.base.Button) v1;
                FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Save", button.getText().toString()));
                saveSchedule();
            });

            removeButton.setOnClickListener(v1 -> {
                Button button = (com.dordanix.frogcam.base.Button) v1;
                FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Delete", button.getText().toString()));
                if (listener != null) {
                    // Removal skips the equal-time check and forwards the current schedule and
                    // index.
                    listener.onTimeScheduleRemoved(timeSchedule, scheduleIndex);
                }
            });
        } else {
            saveButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);

            createButton.setOnClickListener(v12 -> {
                Button button = (com.dordanix.frogcam.base.Button) v12;
                FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Create", button.getText().toString()));
                createSchedule();
            });
        }
        // The footer is added before `setAdapter`, which older Android `ListView` versions
        // require.
        listView.addFooterView(footer);

        adapter = new TimeRangeAdapter(getBaseActivity().getBaseContext(), timeSchedule);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter.getOnItemClickListener());
        // Set before the first `refresh`, so taps on the start and end rows reach this fragment.
        adapter.setListener(this);

        adapter.refresh();

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final EventDispatcher dispatcher = FrogCamApplication.getInstance().getEventDispatcher();
        final EventBuilder event = new EventBuilder();

        switch (item.getItemId()) {
            case android.R.id.home:
                // Back via the home button sends nothing to the listener; when editing, the parent
                // still holds its own unedited schedule.
                getBaseActivity().navigateBack();
                dispatcher.report(event.eventForButtonTapEvent("Cancel - Nav", null));
                break;
            case ViewIds.action_save:
                dispatcher.report(
                        event.eventForButtonTapEvent("Save - Nav", item.getTitle().toString()));

                // Returns the validation result, so a rejected save is reported as not handled.
                return saveSchedule();
            case ViewIds.action_create:
                dispatcher.report(
                        event.eventForButtonTapEvent("Create - Nav", item.getTitle().toString()));

                // Same pattern for create mode.
                return createSchedule();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().setTitle(getString(
                editing ? StringResources.devicesettings_time_schedule_title_edit :
                        StringResources.devicesettings_time_schedule_title_new));

        ((FrogCamApplication) getBaseActivity().getApplication()).trackScreen(
                getScreenName(), getBaseActivity(), TimeScheduleFragment.class.getName());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("time_schedule_item", timeSchedule);
        outState.putBoolean("did_user_set_time", userSetTime);
        outState.putInt("schedule_index", scheduleIndex);
    }

    @Override
    public void onStartTimeClicked() {
        // The picker opens at the current start time.
        final TimePickerDialogFragment dialog = TimePickerDialogFragment.newInstance(
                getString(StringResources.devicesettings_time_schedule_from_title),
                timeSchedule.getStartTime().getHour(), timeSchedule.getStartTime().getMinute());

        dialog.setListener(new TimePickerDialogFragment.Listener() {
            @Override
            public void onConfirmed() {
                // Confirming redraws the rows and stops later start changes from moving the end
                // time.
                adapter.refresh();
                userSetTime = true;
            }

            @Override
            public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
                // Update schedule
                timeSchedule.getStartTime().setHour(hourOfDay);
                // Start changes are written into the schedule as they arrive, and the rows show
                // them after `onConfirmed` refreshes the adapter.
                timeSchedule.getStartTime().setMinute(minute);

                // Automatically update the end time to one hour later if they have not set it
                if (!userSetTime) {
                    // For example, a start of 08:15 (495 minutes) sets the end to 555 minutes,
                    // that is 09:15.
                    timeSchedule.getEndTime().setTotalMinutes(timeSchedule.getStartTime().getTotalMinutes() + 60 /* 60 minutes */);
                }
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onEndTimeClicked() {
        final TimePickerDialogFragment dialog = TimePickerDialogFragment.newInstance(
                getString(StringResources.devicesettings_time_schedule_to_title),
                timeSchedule.getEndTime().getHour(), timeSchedule.getEndTime().getMinute());

        dialog.setListener(new TimePickerDialogFragment.Listener() {
            @Override
            public void onConfirmed() {
                adapter.refresh();
                // Confirming an end time also sets `userSetTime`, so a later start change leaves
                // the chosen end in place.
                userSetTime = true;
            }

            @Override
            public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
                // Update schedule
                timeSchedule.getEndTime().setHour(hourOfDay);
                // Only the end time changes; the start is never adjusted from here.
                timeSchedule.getEndTime().setMinute(minute);
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    public void setListener(final TimeScheduleListener listener) {
        this.listener = listener;
    }

    /**
     * Added carries a new schedule, updated and removed carry the index received in the arguments.
     */
    public static interface TimeScheduleListener {
        public void onTimeScheduleAdded(final TimeSchedule schedule);
        public void onTimeScheduleUpdated(final TimeSchedule schedule, final int index);
        public void onTimeScheduleRemoved(final TimeSchedule schedule, final int index);
    }

    @Override
    public String getScreenName() {
        // Passed to `trackScreen` in `onResume`.
        return "Cam Settings - Time Schedule";
    }
}
