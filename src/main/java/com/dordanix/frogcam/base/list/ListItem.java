package com.dordanix.frogcam.base.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.drawable.AppLayoutIds;

/**
 * A row of a {@link BaseListAdapter}: makes its view and answers taps. The event label (its description)
 * and the label name the row in analytics.
 */
public abstract class ListItem {

    public interface OnItemClickListener {
        void onItemClick(ListItem item, AdapterView<?> parent, View view, int position, long id);
    }

    /** Holds a row's views as its tag. */
    protected class ItemViewHolder {
        public View background = null;
    }

    private String title;
    private String label;
    private String eventLabel;
    private OnItemClickListener onItemClickListener;

    /** The layout of a plain two-line row. */
    public static int getLayoutId(BaseListAdapter.AdapterContext context) {
        return AppLayoutIds.list_item;
    }

    protected abstract View getView(int position, View row, ViewGroup parent, Context context, BaseListAdapter.AdapterContext adapterContext);

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getDescription() {
        return eventLabel;
    }

    public String getValue() {
        return title;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The row can be tapped. */
    protected boolean isSelectable() {
        return true;
    }

    /** The row's controls take touches. */
    protected boolean isClickable() {
        return true;
    }

    protected void onItemClick(AdapterView parent, View view, int position, long id) {
        if (onItemClickListener != null) onItemClickListener.onItemClick(this, parent, view, position, id);
    }
}
