/*
 * Shows a fixed, non-selectable block of description text that is set once through the
 * constructor. getView inflates the description layout or reuses a recycled row through its
 * holder, and writes the text into it on every bind.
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

public class SectionDescriptionListItem extends ListItem {
    private String text = null;

    public SectionDescriptionListItem(String text) {
        this.text = text;
    }

    public static int getLayoutId(BaseListAdapter.AdapterContext context) {
        return AppLayoutIds.list_section_description_item;
    }

    /**
     * Holds only the description view; unlike the selectable rows, no background view is looked
     * up.
     */
    private class SectionDescriptionHolder extends ItemViewHolder {
        public TextView descriptionView = null;

        private SectionDescriptionHolder() {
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
        SectionDescriptionHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(getLayoutId(listAdapterContext), parent, false);
            holder = new SectionDescriptionHolder();
            holder.descriptionView = (TextView) view.findViewById(ViewIds.list_item_description);
            view.setTag(holder);
        }
        else {
            holder = (SectionDescriptionHolder) view.getTag();
        }

        holder.descriptionView.setText(text);
        return view;
    }

    /**
     * Always false, so the description is treated as static text rather than a choice.
     */
    @Override
    protected boolean isSelectable() {
        return false;
    }

}
