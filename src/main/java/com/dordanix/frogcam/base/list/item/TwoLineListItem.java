/*
 * Displays a row with a title, a main text and a detail text. getView inflates the base class's
 * layout or reuses a recycled row, caches the three text views in a holder, and refreshes all of
 * them on each bind. The item's value for callers is its main text.
 */
package com.dordanix.frogcam.base.list.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.ViewIds;

import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;

public class TwoLineListItem extends ListItem {
    private String text = null;
    private String detail = null;

    @Override
    protected View getView(
            int position,
            View view,
            ViewGroup parent,
            Context context,
            BaseListAdapter.AdapterContext listAdapterContext) {
        TwoLineHolder holder;
        if (view == null) {
            // Uses ListItem's static getLayoutId, since this class defines no layout chooser of
            // its own.
            view = LayoutInflater.from(context)
                    .inflate(ListItem.getLayoutId(listAdapterContext), parent, false);
            holder = new TwoLineHolder();
            holder.background = view.findViewById(ViewIds.list_item_background);
            holder.titleView = (TextView) view.findViewById(ViewIds.list_item_title);
            holder.textView = (TextView) view.findViewById(ViewIds.list_item_text);
            holder.detailView = (TextView) view.findViewById(ViewIds.list_item_detail_text);
            view.setTag(holder);
        }
        else {
            holder = (TwoLineHolder) view.getTag();
        }

        // The title comes from the base class through getTitle, while text and detail come from
        // this item's setters.
        holder.titleView.setText(getTitle());
        holder.textView.setText(text);
        holder.detailView.setText(detail);
        return view;
    }

    private class TwoLineHolder extends ItemViewHolder {
        public TextView titleView;
        public TextView textView;
        public TextView detailView;

        private TwoLineHolder() {
            super();
        }
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getValue() {
        return getText();
    }
}
