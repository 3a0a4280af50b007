/*
 * Shows a plain, non-selectable text row whose text is fixed at construction. getLayoutId chooses
 * a brand or plain layout from the adapter context, and getView reuses the row's cached text view
 * to write the text on each bind.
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

public class SectionTextListItem extends ListItem {
    private String text = null;

    public SectionTextListItem(String text) {
        this.text = text;
    }

    public static int getLayoutId(BaseListAdapter.AdapterContext context) {
        // Only BRAND picks the brand variant; every other context, null included, uses the plain
        // layout.
        if (context == BaseListAdapter.AdapterContext.BRAND) {
            return AppLayoutIds.list_section_text_brand_item;
        }
        else {
            return AppLayoutIds.list_section_text_item;
        }
    }

    private class SectionTextHolder extends ItemViewHolder {
        public TextView textView = null;

        private SectionTextHolder() {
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
        SectionTextHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutId(listAdapterContext), parent, false);
            holder = new SectionTextHolder();
            holder.textView = (TextView) view.findViewById(ViewIds.list_item_text);
            view.setTag(holder);
        }
        else {
            holder = (SectionTextHolder) view.getTag();
        }

        // Set on every bind, so a recycled row never keeps the text of the item it showed before.
        holder.textView.setText(text);
        return view;
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

}
