/*
 * Hosts the recording schedule screen and owns its state, an enabled setting and a schedules
 * object. That state is restored from saved state or else from the arguments, and handed by
 * reference to the list adapter. Tapping a row pushes a `TimeScheduleFragment` with this fragment
 * as its listener. That child's add, update and remove callbacks rewrite the schedules array and
 * then navigate back. When the user leaves, a change to either object is reported once to the
 * change listener.
 */
package app.devicesettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import device.settings.flag.ScheduleEnabledSetting;
import device.settings.group.TimeSchedule;
import device.settings.group.TimeSchedules;
import app.camera.motion.DayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

public class RecordingScheduleFragment extends BaseSettingsFragment
        implements RecordingScheduleAdapter.RecordingScheduleListener, TimeScheduleFragment.TimeScheduleListener {
    private ScheduleEnabledSetting enabledItem = null;
    private TimeSchedules timeSchedules = null;

    private ListView listView;
    private RecordingScheduleAdapter adapter = null;

    private ScheduleChangeListener listener = null;

    @Override
    public boolean isBackNavigable() {
        // Reports only when at least one object says it changed; the base class result is returned
        // either way.
        if (enabledItem.isChanged() || timeSchedules.isChanged()) {
            if (listener != null) {
                listener.onSchedulesChanged(enabledItem, timeSchedules);
            }
        }

        return super.isBackNavigable();
    }

    public void setChangeListener(final ScheduleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeScheduleUpdated(final TimeSchedule schedule, final int index) {
        // Writes into the array returned by `getSchedules` and sets it back; `index` is the array
        // position the adapter reported when the row was tapped.
        final TimeSchedule[] copy = timeSchedules.getSchedules();
        copy[index] = schedule;
        timeSchedules.setSchedules(copy);
        getBaseActivity().navigateBack();
    }

    @Override
    public void onTimeScheduleRemoved(final TimeSchedule schedule, final int index) {
        // Sized one shorter so `toArray` fills it exactly: with three schedules and index 1, the
        // result holds the old elements 0 and 2.
        final TimeSchedule[] results = new TimeSchedule[timeSchedules.getSchedules().length - 1];
        final List<TimeSchedule> schedules = new ArrayList<TimeSchedule>(Arrays.asList(timeSchedules.getSchedules()));
        schedules.remove(index);
        timeSchedules.setSchedules(schedules.toArray(results));
        getBaseActivity().navigateBack();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority; the keys match those written in `onSaveInstanceState`.
        if (savedInstanceState != null) {
            enabledItem = (ScheduleEnabledSetting) savedInstanceState.getSerializable("schedule_enabled_item");
            timeSchedules = (TimeSchedules) savedInstanceState.getSerializable("time_schedules_item");
        }

        if (enabledItem == null || timeSchedules == null) {
            // Fallback for a first start: the arguments must carry both objects under these keys.
            final Bundle args = getArguments();
            enabledItem = (ScheduleEnabledSetting) args.getSerializable("schedule_enabled_item");
            timeSchedules = (TimeSchedules) args.getSerializable("time_schedules_item");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(AppLayoutIds.devicesettings_recording_schedule_fragment, null, false);

        listView = (ListView) v.findViewById(ViewIds.devicesettings_list);
        // The adapter gets the same objects this fragment mutates, so its rows follow these edits
        // whenever it refreshes.
        adapter = new RecordingScheduleAdapter(getBaseActivity().getBaseContext(), enabledItem, timeSchedules);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // Sends list clicks to the adapter, which dispatches them to each row's own click
        // listener.
        listView.setOnItemClickListener(adapter.getOnItemClickListener());

        adapter.refresh();

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().setTitle(getString(StringResources.devicesettings_recording_schedule_title));

        ((FrogCamApplication) getBaseActivity().getApplication()).trackScreen(
                getScreenName(), getBaseActivity(), RecordingScheduleFragment.class.getName());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same keys `onCreate` reads.
        outState.putSerializable("schedule_enabled_item", enabledItem);
        outState.putSerializable("time_schedules_item", timeSchedules);
    }

    @Override
    public void onAddRequested(final DayOption[] days) {
        // A fresh schedule preset to the requested days; no index is put in the bundle, so the
        // child opens in create mode.
        final TimeSchedule schedule = new TimeSchedule();
        schedule.getRepeatDays().setOptions(days);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("time_schedule_item", schedule);
        final TimeScheduleFragment fragment = new TimeScheduleFragment();
        fragment.setArguments(bundle);
        fragment.setListener(this);

        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onTimeScheduleClicked(final TimeSchedule schedule, final int index) {
        final Bundle bundle = new Bundle();
        // The child edits a clone, so the stored schedule changes only when
        // `onTimeScheduleUpdated` writes the edited copy back.
        bundle.putSerializable("time_schedule_item", SerializationUtils.<TimeSchedule>clone(schedule));
        bundle.putInt("index", index);
        final TimeScheduleFragment fragment = new TimeScheduleFragment();
        fragment.setArguments(bundle);
        fragment.setListener(this);
        getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onTimeScheduleAdded(final TimeSchedule schedule) {
        List<TimeSchedule> schedules;
        TimeSchedule[] results;

        // A null array starts a one-element array; otherwise the array grows by one, with the new
        // schedule at the end, for example from two schedules to three.
        if (timeSchedules.getSchedules() == null) {
            results = new TimeSchedule[1];
            schedules = new ArrayList<TimeSchedule>();
        } else {
            results = new TimeSchedule[timeSchedules.getSchedules().length + 1];
            schedules = new ArrayList<TimeSchedule>(Arrays.asList(timeSchedules.getSchedules()));
        }

        schedules.add(schedule);
        timeSchedules.setSchedules(schedules.toArray(results));
        getBaseActivity().navigateBack();
    }

    /**
     * Receives the enabled setting and schedules when either changed and the user navigates back.
     */
    public static interface ScheduleChangeListener {
        public void onSchedulesChanged(final ScheduleEnabledSetting enabledItem, final TimeSchedules timeSchedules);
    }

    @Override
    public String getScreenName() {
        // Passed to `trackScreen` in `onResume`.
        return "Cam Settings - Recording Schedule";
    }
}
