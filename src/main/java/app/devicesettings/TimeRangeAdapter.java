/*
 * Builds one section with two rows, the start time and end time of a schedule, followed by a
 * description footer. The shown times are read from the schedule each time `createSections` runs,
 * so the host must call `refresh` after changing them. Tapping a row only notifies the listener,
 * which decides how to edit that time.
 */
package app.devicesettings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.drawable.StringResources;
import device.settings.group.TimeSchedule;

import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;
import com.dordanix.frogcam.base.list.item.SectionDescriptionListItem;
import com.dordanix.frogcam.base.list.item.TwoLineListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class TimeRangeAdapter extends BaseListAdapter {

    /**
     * Shared with the host, which changes its times; this adapter only reads them.
     */
    private TimeSchedule timeSchedule = null;
    private TimeRangeListener listener = null;

	public TimeRangeAdapter(final Context context, final TimeSchedule timeSchedule) {
		super(context);
        this.timeSchedule = timeSchedule;
	}

    @Override
    public LinkedHashSet<Integer> getLayoutIds() {
        // Only the plain row layout is added, since both rows here are two-line items.
        final LinkedHashSet<Integer> types = super.getLayoutIds();
        types.add(ListItem.getLayoutId(getAdapterContext()));
        return types;
    }

    @Override
    protected List<ListSection> createSections() {
        final List<ListItem> items = new ArrayList<ListItem>();

        // Start time
        final TwoLineListItem start = new TwoLineListItem();
        start.setTitle(context.getString(StringResources.devicesettings_time_schedule_from));
        // Formatted from the schedule at build time; a later change appears only after the next
        // rebuild.
        start.setText(timeSchedule.getStartTime().formatTime(context));
        start.setEventLabel("Time Start");

        start.setOnItemClickListener(new ListItem.OnItemClickListener() {
            @Override
            public void onItemClick(final ListItem item, final AdapterView<?> av, final View v, final int position, final long id) {
                // Without a listener, tapping the start row has no effect.
                if (listener != null) {
                    listener.onStartTimeClicked();
                }
            }
        });

        items.add(start);

        // End time
        final TwoLineListItem end = new TwoLineListItem();
        end.setTitle(context.getString(StringResources.devicesettings_time_schedule_to));
        end.setText(timeSchedule.getEndTime().formatTime(context));
        end.setEventLabel("Time End");

        end.setOnItemClickListener(new ListItem.OnItemClickListener() {
            @Override
            public void onItemClick(final ListItem item, final AdapterView<?> av, final View v, final int position, final long id) {
                if (listener != null) {
                    // Same null guard as the start row, for the end time.
                    listener.onEndTimeClicked();
                }
            }
        });

        items.add(end);

        final ListSection section = new ListSection();
        section.setItems(items);
        section.setHeaderHeight(30);
        // Footer text shown below both rows.
        section.setFooter(new SectionDescriptionListItem(context.getString(StringResources.devicesettings_time_schedule_description)));

        final List<ListSection> sections = new ArrayList<ListSection>();
        sections.add(section);

        return sections;
    }

    public void setListener(final TimeRangeListener listener) {
        this.listener = listener;
    }

    /**
     * Start and end taps arrive separately, with no arguments; the receiver reads the schedule it
     * already holds.
     */
    public static interface TimeRangeListener {
        public void onStartTimeClicked();
        public void onEndTimeClicked();
    }
}
