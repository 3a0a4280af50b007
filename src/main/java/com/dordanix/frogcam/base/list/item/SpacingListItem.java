/*
 * Renders a non-clickable empty row whose height is given in density-independent units. getView
 * inflates or reuses the row and scales the stored height by the screen density on each call, so
 * setHeight takes effect at the next bind.
 */
package com.dordanix.frogcam.base.list.item;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordanix.frogcam.base.list.BaseListAdapter.AdapterContext;
import com.dordanix.frogcam.base.list.ListItem;
import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

public class SpacingListItem extends ListItem {
	private int height = 0;

	private class SpacingViewHolder extends ItemViewHolder {
		public View container = null;
	}

	public static int getLayoutId(AdapterContext context) {
		return AppLayoutIds.list_vertical_spacing_item;
	}

	public SpacingListItem(int height) {
		this.height = height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	protected View getView(int position, View row, ViewGroup parent, Context context, AdapterContext adapterContext) {
		final SpacingViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(getLayoutId(adapterContext), parent, false);

			holder = new SpacingViewHolder();
			holder.container = (View) row.findViewById(ViewIds.list_item_container);
			row.setTag(holder);
		} else {
			holder = (SpacingViewHolder) row.getTag();
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The existing layout params are changed in place. For example, a height of 16 on a
		// density 2.0 screen gives 32 pixels, and the int cast drops any fractional pixel.
		holder.container.getLayoutParams().height = (int) (height * metrics.density);

		return row;
	}

	@Override
	public boolean isClickable() {
		return false;
	}
}
