/*
 * Builds the single-section list for the notification time schedule screen. The first row is a
 * switch bound to the enabled setting. Only while that setting reads true does the list also get a
 * weekdays row, a weekend row and one row for each other schedule. Each build reads the setting
 * and the schedules object passed to the constructor, so a `refresh` after they change redraws the
 * rows. Row clicks go to the optional listener: existing schedules as an edit request with their
 * array index, and missing weekday or weekend schedules as an add request for that day option.
 */
package app.devicesettings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ToggleButton;

import app.drawable.StringResources;
import app.ui.binding.ToggleButtonBinding;
import device.settings.flag.NotificationTimeScheduleEnabledSetting;
import device.settings.group.TimeSchedule;
import device.settings.group.TimeSchedules;
import app.camera.motion.DayOption;
import app.camera.motion.DaysSetting;

import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;
import com.dordanix.frogcam.base.list.item.SectionDescriptionListItem;
import com.dordanix.frogcam.base.list.item.SwitchListItem;
import com.dordanix.frogcam.base.list.item.TwoLineListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class NotificationScheduleAdapter extends BaseListAdapter {
    /**
     * Read on every `createSections` call; its current value decides whether any schedule rows are
     * listed.
     */
    private NotificationTimeScheduleEnabledSetting enabledItem = null;
    private TimeSchedules timeSchedules = null;

    /**
     * Optional; while null, taps on schedule and add rows do nothing.
     */
    private NotificationScheduleAdapter.NotificationScheduleListener listener = null;

	public NotificationScheduleAdapter(final Context context, final NotificationTimeScheduleEnabledSetting enabledItem, final TimeSchedules timeSchedules) {
		super(context);
		this.enabledItem = enabledItem;
        this.timeSchedules = timeSchedules;
	}

    @Override
    public LinkedHashSet<Integer> getLayoutIds() {
        final BaseListAdapter.AdapterContext ctx = getAdapterContext();
        final LinkedHashSet<Integer> types = super.getLayoutIds();

        types.add(SwitchListItem.getLayoutId(ctx));
        types.add(ListItem.getLayoutId(ctx));

        return types;
    }

    @Override
    protected List<ListSection> createSections() {
        final List<ListItem> items = new ArrayList<ListItem>();

        // Enable schedule
        final ToggleButtonBinding enabledItem = new ToggleButtonBinding(this.enabledItem);
        enabledItem.setLabel(context.getString(StringResources.devicesettings_notification_configuration_time_schedule_enabled_row));
        enabledItem.setEventLabel("Schedule");
        // A toggle calls `refresh`, which runs `createSections` again so the schedule rows are
        // added or removed to match the new value.
        enabledItem.setOnToggleListener(new SwitchListItem.OnToggleListener() {
            @Override
            public void onToggled(final SwitchListItem item, final ToggleButton toggleButton, final boolean value) {
                refresh();
            }
        });
        items.add(enabledItem);

        // With the setting off, the section holds only the switch row.
        if (this.enabledItem.getValue()) {
            // Weekdays
            final TimeSchedule weekdays = this.timeSchedules.findScheduleFor(DayOption.WEEKDAYS);
            // The weekday row is always present while enabled: an edit row if a schedule is found,
            // otherwise an add row preset to weekdays.
            items.add(createScheduleRow(weekdays, DayOption.WEEKDAYS));

            // Weekend
            final TimeSchedule weekend = this.timeSchedules.findScheduleFor(DayOption.WEEKEND);
            items.add(createScheduleRow(weekend, DayOption.WEEKEND));

            // Additional Schedules
            if (this.timeSchedules.getSchedules() != null) {
                // `i` is the position in the raw `getSchedules` array, and it is the index the
                // listener receives for these rows.
                for (int i = 0; i < this.timeSchedules.getSchedules().length; i++) {
                    final TimeSchedule schedule = this.timeSchedules.getSchedules()[i];

                    // Compares by reference, so only the exact objects already shown as the
                    // weekday and weekend rows are skipped; any other schedule is listed here,
                    // even one covering the same days.
                    if (schedule != weekdays && schedule != weekend) {
                        final TwoLineListItem el = new TwoLineListItem();

                        el.setTitle(String.format("%s - %s", schedule.getStartTime().formatTime(context),
                                schedule.getEndTime().formatTime(context)));

                        el.setText(schedule.getRepeatDays().getSummary(context));
                        el.setEventLabel("Schedule Time");
                        // Copied into a final local so the anonymous click listener can capture
                        // the value for this pass of the loop.
                        final int index = i;
                        el.setOnItemClickListener(new ListItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(final ListItem item, final AdapterView<?> av, final View v, final int position, final long id) {
                                if (listener != null) {
                                    listener.onTimeScheduleClicked(schedule, index);
                                }
                            }
                        });

                        items.add(el);
                    }
                }
            }
        }

        final ListSection section = new ListSection();
        section.setItems(items);
        // Every section built here uses the same fixed header height.
        section.setHeaderHeight(30);
        section.setFooter(new SectionDescriptionListItem(context.getString(StringResources.devicesettings_notification_schedule_description)));

        final List<ListSection> sections = new ArrayList<ListSection>();
        sections.add(section);

        return sections;
    }

    /**
     * Returns an edit row when `_schedule` is non-null, otherwise an add row whose summary and add
     * request cover only `day`.
     */
    private TwoLineListItem createScheduleRow(final TimeSchedule _schedule, final DayOption day) {
        final TimeSchedule schedule = _schedule;
        final TwoLineListItem item = new TwoLineListItem();

        if (schedule != null) {
            // The index is looked up once, when the row is built; the click reports that value
            // until the list is rebuilt.
            final int index = this.timeSchedules.indexOf(schedule);

            item.setTitle(String.format("%s - %s", schedule.getStartTime().formatTime(context),
                    schedule.getEndTime().formatTime(context)));

            item.setText(schedule.getRepeatDays().getSummary(context));
            item.setEventLabel("Schedule Time");
            item.setOnItemClickListener(new ListItem.OnItemClickListener() {
                @Override
                public void onItemClick(final ListItem item, final AdapterView<?> av, final View v, final int position, final long id) {
                    if (listener != null) {
                        listener.onTimeScheduleClicked(schedule, index);
                    }
                }
            });
        } else {
            final DaysSetting daysSetting = new DaysSetting();
            // This one-element array is used both to build the summary text and as the argument to
            // `onAddRequested`.
            final DayOption[] days = {day};
            daysSetting.setOptions(days);

            item.setTitle(context.getString(StringResources.devicesettings_recording_schedule_add));
            item.setText(daysSetting.getSummary(context));
            item.setEventLabel("Add");
            item.setOnItemClickListener(new ListItem.OnItemClickListener() {
                @Override
                public void onItemClick(final ListItem item, final AdapterView<?> av, final View v, final int position, final long id) {
                    if (listener != null) {
                        listener.onAddRequested(days);
                    }
                }
            });
        }

        return item;
    }

    /**
     * Replaces any earlier listener; null switches click forwarding off.
     */
    public void setListener(final NotificationScheduleAdapter.NotificationScheduleListener listener) {
        this.listener = listener;
    }

    /**
     * Receivers handle both row kinds: edit taps bring the schedule and its array index, add taps
     * bring the day options to preset.
     */
    public static interface NotificationScheduleListener {
        public void onTimeScheduleClicked(final TimeSchedule schedule, final int index);
        public void onAddRequested(final DayOption[] days);
    }
}
