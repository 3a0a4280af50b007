/*
 * Renders a list row with a text label and a toggle button, and keeps the checked state in the
 * item so recycled rows show the correct state. Taps on the toggle go through the checked-change
 * listener, which reports an analytics event when a description exists and then calls onToggled.
 * Taps on the row go through onItemClick, which flips the toggle with its listener detached and
 * calls onToggled directly. onToggled stores the state and notifies the registered
 * OnToggleListener.
 */
package com.dordanix.frogcam.base.list.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.list.BaseListAdapter.AdapterContext;
import com.dordanix.frogcam.base.list.ListItem;
import analytics.event.EventBuilder;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.ViewIds;

public class SwitchListItem extends ListItem {
	/**
	 * This field holds the toggle state; getView copies it into the button on every bind.
	 */
	protected boolean checked = false;
	private String label = null;
	private OnToggleListener listener;

	public interface OnToggleListener {
		public void onToggled(SwitchListItem item, ToggleButton toggle, boolean value);
	}

	private class SwitchViewHolder extends ItemViewHolder {
		public TextView text = null;
		public ToggleButton toggle = null;
	}

	public static int getLayoutId(AdapterContext context) {
		return AppLayoutIds.list_switch_item;
	}

	private CompoundButton.OnCheckedChangeListener createCheckedListener() {
		// The report runs before onToggled, so getDescription still sees the old checked value and
		// names the action being taken. The event value is the label, via getValue. Any throwable
		// is rethrown through sneakyThrow.
		return (v, isChecked) -> {
			try {
				if (!Strings.isNullOrEmpty(getDescription())) {
					FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent(getDescription(), getValue()));
				}
				onToggled((ToggleButton) v, isChecked);
			} catch (Throwable throwable) {
				throw sneakyThrow(throwable);
			}
		};
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getValue() {
		return getLabel();
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	protected View getView(int position, View row, ViewGroup parent, Context context, AdapterContext adapterContext) {
		final SwitchViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(getLayoutId(adapterContext), parent, false);

			holder = new SwitchViewHolder();
			holder.background = row.findViewById(ViewIds.list_item_background);
			holder.text = (TextView) row.findViewById(ViewIds.list_item_text);
			holder.toggle = (ToggleButton) row.findViewById(ViewIds.list_item_switch);
			row.setTag(holder);
		} else {
			holder = (SwitchViewHolder) row.getTag();
		}

		holder.text.setText(label);
		// The listener is detached before setChecked so that restoring state on a recycled row
		// does not fire it and report a toggle the user never made.
		holder.toggle.setOnCheckedChangeListener(null);
		holder.toggle.setChecked(checked);
		// Whether the button itself takes taps follows isClickable().
		holder.toggle.setClickable(isClickable());
		holder.toggle.setOnCheckedChangeListener(createCheckedListener());

		return row;
	}

	@Override
	public String getDescription() {
		// A null or empty base description yields null, which suppresses reporting. Otherwise a
		// base of "Flash" with checked false becomes "Flash - Enable", naming the action the
		// toggle would perform.
		String  string = super.getDescription();
		if (Strings.isNullOrEmpty(string)) {
			return null;
		} else {
			return String.format("%s - %s", string, checked ? "Disable" : "Enable");
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {
		final SwitchViewHolder holder = (SwitchViewHolder) view.getTag();
		// The toggle is flipped with the listener detached, so the checked listener does not also
		// call onToggled; the new state is passed to onToggled below instead.
		holder.toggle.setOnCheckedChangeListener(null);
		holder.toggle.setChecked(!holder.toggle.isChecked());
		holder.toggle.setOnCheckedChangeListener(createCheckedListener());

		super.onItemClick(parent, view, position, rowId);

		// Runs after the base click handling and reads the button's new state.
		onToggled(holder.toggle, holder.toggle.isChecked());
	}

	protected void onToggled(ToggleButton toggle, boolean value) {
		// The state is stored before the listener is notified.
		this.checked = value;

		if (listener != null)
			listener.onToggled(this, toggle, value);
	}

	public void setOnToggleListener(OnToggleListener listener) {
		this.listener = listener;
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
