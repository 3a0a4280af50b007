/*
 * Renders a non-selectable section title row from a string given at construction. getView inflates
 * the header layout the first time, caches the title view in a holder on the row's tag, and sets
 * the title on every bind so recycled rows show this header.
 */
package com.dordanix.frogcam.base.list.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;

public class SectionHeaderListItem extends ListItem {
    private String title = null;

    public SectionHeaderListItem(String title) {
        this.title = title;
    }

    /**
     * One layout for every adapter context; the context argument is not used.
     */
    public static int getLayoutId(BaseListAdapter.AdapterContext context) {
        return AppLayoutIds.list_section_header_item;
    }

    private class SectionHeaderHolder extends ItemViewHolder {
        public TextView titleView = null;

        private SectionHeaderHolder() {
            super();
        }
    }

    @Override
    protected View getView(
            int position,
            View view,
            ViewGroup parent,
            Context context,
            BaseListAdapter.AdapterContext listAdapterContext) {
        SectionHeaderHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutId(listAdapterContext), parent, false);
            // Only the title view is cached; a header looks up no background view.
            holder = new SectionHeaderHolder();
            holder.titleView = (TextView) view.findViewById(ViewIds.list_item_title);
            view.setTag(holder);
        }
        else {
            holder = (SectionHeaderHolder) view.getTag();
        }

        holder.titleView.setText(title);
        return view;
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

}
