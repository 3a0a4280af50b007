/*
 * Binds a check-box row of a list: getView inflates or reuses a row, restores its title and box
 * from the item's checked state, and attaches a fresh listener. A tap on the box or on the row
 * ends in dispatchChecked, which stores the new state and forwards it to the registered
 * CheckBoxListener. Taps on the box itself also report an analytics tap event when the item has a
 * label.
 */
package com.dordanix.frogcam.base.list.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import analytics.event.EventBuilder;

import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.ViewIds;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.list.BaseListAdapter;

public class CheckBoxListItem extends SelectableListItem {
    private CheckBoxListener listener;

    public interface CheckBoxListener {
        void onChecked(CheckBoxListItem listItem, CheckBox checkBox, boolean checked);
    }

    public CheckBoxListItem() {
    }

    /**
     * Only the BRAND context picks the brand layout; any other context, null included, gets the
     * plain check-box layout.
     */
    public static int getLayoutId(BaseListAdapter.AdapterContext context) {
        if (context == BaseListAdapter.AdapterContext.BRAND) {
            return AppLayoutIds.list_checkbox_brand_item;
        }
        else {
            return AppLayoutIds.list_checkbox_item;
        }
    }

    @Override
    protected View getView(
            int position,
            View view,
            ViewGroup parent,
            Context context,
            BaseListAdapter.AdapterContext listAdapterContext) {
        SelectableHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutId(listAdapterContext), parent, false);

            holder = new SelectableHolder();
            holder.background = view.findViewById(ViewIds.list_item_background);
            holder.textView = (TextView) view.findViewById(ViewIds.list_item_text);
            holder.checkBox = (CheckBox) view.findViewById(ViewIds.list_item_compound);
            view.setTag(holder);
        }
        else {
            holder = (SelectableHolder) view.getTag();
        }

        holder.textView.setText(getTitle());
        holder.checkBox.setOnCheckedChangeListener(null); // a recycled row's box still tells its former item
        holder.checkBox.setChecked(checked);
        // A non-selectable item still shows its state, but the box ignores direct taps.
        holder.checkBox.setClickable(isSelectable());
        holder.checkBox.setOnCheckedChangeListener(createListener());
        return view;
    }

    /**
     * Appends the action the next tap would perform: with label "Flash" and checked true this
     * gives "Flash - Disable", and unchecked gives "Flash - Enable". A null or empty base label
     * yields null, which suppresses the analytics event in createListener.
     */
    @Override
    public String getLabel() {
        String label = super.getLabel();
        if (Strings.isNullOrEmpty(label)) {
            return null;
        }
        return String.format("%s - %s", label, checked ? "Disable" : "Enable");
    }

    @Override
    protected CompoundButton.OnCheckedChangeListener createListener() {
        return (CompoundButton buttonView, boolean isChecked) -> {
            // getLabel runs before dispatchChecked updates checked, so the label names the state
            // before the tap: ticking an unchecked box reports "... - Enable".
            if (!Strings.isNullOrEmpty(getLabel())) {
                FrogCamApplication.getInstance()
                        .getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent(getLabel(), getValue()));
            }
            dispatchChecked((CheckBox) buttonView, isChecked);
        };
    }

    /**
     * SelectableListItem.onItemClick has already flipped the box with its listener detached, so
     * the new state is read back and dispatched by hand here; row taps send no analytics event.
     */
    @Override
    protected void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        SelectableHolder holder = (SelectableHolder) view.getTag();
        CheckBox checkBox = (CheckBox) holder.checkBox;
        dispatchChecked(checkBox, checkBox.isChecked());
    }

    protected void dispatchChecked(CheckBox buttonView, boolean isChecked) {
        // Keeps the model in step with the widget so the next getView restores the same state.
        this.checked = isChecked;
        if (listener != null) {
            listener.onChecked(this, buttonView, isChecked);
        }
    }

    public void setListener(CheckBoxListener listener) {
        this.listener = listener;
    }
}
