package com.dordanix.frogcam.account;

import android.content.Context;
import android.widget.RadioButton;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;
import com.dordanix.frogcam.base.list.item.RadioButtonListItem;
import com.dordanix.frogcam.base.list.item.SelectableListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Displays the current timezone and all the available timezones in a
 * list. Provides searching capability.
 */
public class TimezoneAdapter extends BaseListAdapter {

	/**
	 * Allows others to listen for timezone selection
	 */
	public interface TimezoneSelectionListener{
		public void onTimezoneSelected(String timezone);
	}
	
	/**
	 * Starts empty so the adapter can build before timezones arrive; a null filteredTimezones
	 * means no filter is active.
	 */
	private String[] timezones = new String[0];
	private String[] filteredTimezones = null;
	
	private String selectedTimezone = null;
	
	/**
	 * Current selected list item (needed to change selection)
	 */
	private ListItem selectedItem = null;
	
	/**
	 * Listener notified when a timezone is selected
	 */
	private TimezoneSelectionListener selectionListener = null;
	
	public TimezoneAdapter(Context context, String initialTimezone, TimezoneSelectionListener listener) {
		super(context);
		this.selectedTimezone = initialTimezone;
		this.selectionListener = listener;
	}
	
	private String[] getVisibleTimezones() {
		return filteredTimezones != null ? filteredTimezones : timezones;
	}
	
	@Override
	public LinkedHashSet<Integer> getLayoutIds() {
		LinkedHashSet<Integer> ids = super.getLayoutIds();
		
		final int baseZoneViewId = RadioButtonListItem.getLayoutId(getAdapterContext());
		ids.add(baseZoneViewId);
		return ids;
	}
	
	private ListItem createTimezoneItem(String timezone) {
		RadioButtonListItem item = new RadioButtonListItem();
		item.setTitle(timezone);
		item.setEventLabel("Time zone");
		// Only the entry equal to the selected name is checked; with no selection nothing is
		// checked.
		item.setChecked(selectedTimezone != null ? selectedTimezone.equals(timezone) : false);
		
		RadioButtonListItem.RadioButtonListener listener = new RadioButtonListItem.RadioButtonListener() {
			
			@Override
			public void onChecked(RadioButtonListItem item, RadioButton button, boolean isChecked) {
				// The previous item is unchecked before the new one is remembered, so at most one
				// radio stays checked after refresh.
				selectedTimezone = item.getTitle();
				
				// Clear the previous selection
				if (selectedItem != null && selectedItem instanceof SelectableListItem) {
					((SelectableListItem)selectedItem).setChecked(false);
				}
				selectedItem = item;
				refresh();
				
				// Tell anyone who is listening
				if (selectionListener != null) {
					selectionListener.onTimezoneSelected(selectedTimezone);
				}
			}
		};
		item.setListener(listener);
		
		return item;
	}

	/**
	 * Neither rebuilds the list nor reapplies the current filter; the caller must call rebuild.
	 */
	public void setTimezones(String[] timezones) {
		this.timezones = timezones;
	}
	
	@Override
	protected List<ListSection> createSections() {
		// There is only one section to this adapter
		ListSection section = new ListSection();
		section.setHeaderHeight(30);
		List<ListItem> items = new ArrayList<ListItem>();

		// Check if a timezone has been selected
		// The selected timezone should always be inserted as the first item
		if (selectedTimezone != null) {
			// Rebuilt on every pass and kept so the next selection can uncheck it. It stays first
			// even when the filter would exclude it.
			selectedItem = createTimezoneItem(selectedTimezone);
			items.add(selectedItem);
		}
		
		// Build ListItem's for the rest of the timezones
		for (String timezone : getVisibleTimezones()) {
			// Don't display the selected timezone again
			if (selectedTimezone == null || !selectedTimezone.equals(timezone)) {
				items.add(createTimezoneItem(timezone));
			}
		}
		section.setItems(items);
		
		List<ListSection> sections = new ArrayList<ListSection>();
		sections.add(section);
		return sections;
	}

	public void filterTimezones(String query) {
		// A null or empty query clears the filter and shows the full list again.
		if (Strings.isNullOrEmpty(query)) {
			filteredTimezones = null;
			rebuild();
			return;
		}
		
		// Case-insensitive substring match against the full list, keeping the original order; for
		// example "amer" matches "America/Chicago".
		query = query.toLowerCase();
        ArrayList<String> filteredTimezones = new ArrayList<String>();

        for (String timezone : timezones) {
        		String timezoneLowercase = timezone.toLowerCase();
            if (timezoneLowercase.contains(query)) {
                filteredTimezones.add(timezone);
            }
        }
        
        this.filteredTimezones = filteredTimezones.toArray(new String[filteredTimezones.size()]);
        rebuild();
	}
	
}
