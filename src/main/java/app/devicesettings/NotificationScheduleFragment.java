/*
 * Screen that edits notification scheduling: an enabled flag and a list of time schedules. Both
 * objects come from saved state or the arguments and are shown through
 * NotificationScheduleAdapter. Adding or clicking a schedule pushes a TimeScheduleFragment with
 * this fragment as its listener. The editor's update, removal and add callbacks rebuild the
 * schedule array inside the TimeSchedules object, then navigate back. On leaving, the listener
 * receives both objects when either is marked changed.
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
import device.settings.flag.NotificationTimeScheduleEnabledSetting;
import device.settings.group.TimeSchedule;
import device.settings.group.TimeSchedules;
import app.camera.motion.DayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

public class NotificationScheduleFragment extends BaseSettingsFragment implements NotificationScheduleAdapter.NotificationScheduleListener, TimeScheduleFragment.TimeScheduleListener {

    public interface OnScheduleChangedListener {

        void onSchedulesChanged(NotificationTimeScheduleEnabledSetting enabledFlag, TimeSchedules timeSchedules);
    }

    private ListView listView;

    private NotificationTimeScheduleEnabledSetting scheduleEnabledItem = null;

    private TimeSchedules timeSchedulesItem = null;

    private NotificationScheduleAdapter adapter = null;

    private OnScheduleChangedListener listener = null;

    /**
     * Both objects are reported together when either one is changed; the base class's result is
     * still returned, so reporting does not block navigation.
     */
    @Override
    public boolean isBackNavigable() {
        if (this.scheduleEnabledItem.isChanged() || this.timeSchedulesItem.isChanged()) {

            if (this.listener != null) {
                this.listener.onSchedulesChanged(this.scheduleEnabledItem, this.timeSchedulesItem);
            }
        }
        return super.isBackNavigable();
    }

    public void setListener(OnScheduleChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the entry at the index that onTimeScheduleClicked passed to the editor. The array
     * from getSchedules is written and then set back, and the index must lie within it.
     */
    @Override
    public void onTimeScheduleUpdated(TimeSchedule timeSchedule, int index) {

        TimeSchedule[] timeSchedules = this.timeSchedulesItem.getSchedules();
        timeSchedules[index] = timeSchedule;
        this.timeSchedulesItem.setSchedules(timeSchedules);

        this.getBaseActivity().navigateBack();
    }

    /**
     * Example: with three schedules and index 1, the list drops entry 1. toArray fills the
     * two-slot array with the old entries 0 and 2, and that array is set back.
     */
    @Override
    public void onTimeScheduleRemoved(TimeSchedule timeSchedule, int index) {

        TimeSchedule[] timeSchedules = new TimeSchedule[this.timeSchedulesItem.getSchedules().length - 1];
        List<TimeSchedule> schedules = new ArrayList<TimeSchedule>(Arrays.asList(this.timeSchedulesItem.getSchedules()));
        schedules.remove(index);
        this.timeSchedulesItem.setSchedules(schedules.toArray(timeSchedules));

        this.getBaseActivity().navigateBack();
    }

    /**
     * The arguments fill both fields when either one is missing from saved state, so the two
     * always come from the same source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.scheduleEnabledItem = (NotificationTimeScheduleEnabledSetting) savedInstanceState.getSerializable("schedule_enabled_item");
            this.timeSchedulesItem = (TimeSchedules) savedInstanceState.getSerializable("time_schedules_item");
        }
        if (this.scheduleEnabledItem == null || this.timeSchedulesItem == null) {
            Bundle arguments = this.getArguments();
            this.scheduleEnabledItem = (NotificationTimeScheduleEnabledSetting) arguments.getSerializable("schedule_enabled_item");
            this.timeSchedulesItem = (TimeSchedules) arguments.getSerializable("time_schedules_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayoutIds.devicesettings_notification_schedule_fragment, null, false);
        this.listView = (ListView) view.findViewById(ViewIds.devicesettings_list);
        // The adapter reports add and click requests back to this fragment through the listener
        // interface.
        this.adapter = new NotificationScheduleAdapter(this.getBaseActivity().getBaseContext(), this.scheduleEnabledItem, this.timeSchedulesItem);
        this.adapter.setListener(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.adapter.getOnItemClickListener());
        this.adapter.refresh();
        this.setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
        this.getBaseActivity().setTitle(this.getString(StringResources.devicesettings_notification_schedule_title));
        ((FrogCamApplication) this.getBaseActivity().getApplication()).trackScreen(this.getScreenName(), this.getBaseActivity(), NotificationScheduleFragment.class.getName());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

        bundle.putSerializable("schedule_enabled_item", this.scheduleEnabledItem);
        bundle.putSerializable("time_schedules_item", this.timeSchedulesItem);
    }

    /**
     * Creates a new schedule with the given days preselected and opens the editor without an index
     * argument.
     */
    @Override
    public void onAddRequested(DayOption[] days) {

        TimeSchedule timeScheduleItem = new TimeSchedule();
        timeScheduleItem.getRepeatDays().setSelected(days);
        Bundle args = new Bundle();
        args.putSerializable("time_schedule_item", timeScheduleItem);
        TimeScheduleFragment fragment = new TimeScheduleFragment();
        fragment.setArguments(args);
        fragment.setListener(this);
        this.getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    /**
     * A serialized clone is passed, so changes made in the editor do not touch the shown schedule
     * until onTimeScheduleUpdated stores them at this index.
     */
    @Override
    public void onTimeScheduleClicked(TimeSchedule timeScheduleItem, int index) {

        Bundle args = new Bundle();
        args.putSerializable("time_schedule_item", SerializationUtils.clone(timeScheduleItem));
        args.putInt("index", index);
        TimeScheduleFragment fragment = new TimeScheduleFragment();
        fragment.setArguments(args);
        fragment.setListener(this);
        this.getBaseActivity().pushFragment(ViewIds.content_container, fragment);
    }

    /**
     * A null schedule array is treated as empty. Example: with two schedules, the three-slot array
     * receives the old two, with the new one at the end.
     */
    @Override
    public void onTimeScheduleAdded(TimeSchedule timeScheduleItem) {

        TimeSchedule[] timeSchedules = null;
        List<TimeSchedule> schedules = null;

        // Without this branch, a first schedule would fail on the length of a null array.
        if (this.timeSchedulesItem.getSchedules() == null) {
            timeSchedules = new TimeSchedule[1];
            schedules = new ArrayList<TimeSchedule>();
        } else {
            timeSchedules = new TimeSchedule[this.timeSchedulesItem.getSchedules().length + 1];
            schedules = new ArrayList<TimeSchedule>(Arrays.asList(this.timeSchedulesItem.getSchedules()));
        }

        schedules.add(timeScheduleItem);
        this.timeSchedulesItem.setSchedules(schedules.toArray(timeSchedules));

        this.getBaseActivity().navigateBack();
    }

    @Override
    public String getScreenName() {
        return "Cam Settings - Notifications";
    }
}
