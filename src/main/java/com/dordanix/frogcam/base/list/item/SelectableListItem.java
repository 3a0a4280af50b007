/*
 * Shared base for rows that pair a title with a compound button, holding the checked state and
 * text that subclasses bind and report. A row tap flips the button silently here, and subclasses
 * then read the result and dispatch it themselves.
 */
package com.dordanix.frogcam.base.list.item;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.list.ListItem;

public abstract class SelectableListItem extends ListItem {
    protected String text = null;
    /**
     * Subclasses write this to the widget in getView and update it whenever a tap is dispatched.
     */
    protected boolean checked = false;

    public SelectableListItem() {
        super();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setText(String text) {
        this.text = text;
    }

    protected class SelectableHolder extends ItemViewHolder {
        public TextView textView = null;
        public CompoundButton checkBox = null;

        protected SelectableHolder() {
            super();
        }
    }

    @Override
    public String getValue() {
        // The value is the item's text, so subclasses' analytics events carry it.
        return getText();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onItemClick(AdapterView parent, View view, int position, long id) {
        // Expects the SelectableHolder that the subclasses' getView stores on the row's tag.
        SelectableHolder holder = (SelectableHolder) view.getTag();
        CompoundButton checkBox = holder.checkBox;
        // Toggle without notifying the listener, then restore it
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(!checkBox.isChecked());
        checkBox.setOnCheckedChangeListener(createListener());
        super.onItemClick(parent, view, position, id);
    }

    /**
     * Called after every bind and silent toggle, so it must return a listener tied to this item.
     */
    protected abstract CompoundButton.OnCheckedChangeListener createListener();

}
