/*
 * Renders a list row holding a seek bar with optional text or an image at each end, and keeps an
 * integer value that maps to bar progress by subtracting offset. getView inflates or reuses the
 * row, attaches a new seek-bar listener on every call, and then bindViewHolder copies the current
 * fields into the views. A user drag updates value through onSliderChanged and notifies the
 * registered listener. When the drag ends and the item has a non-empty description, an analytics
 * event reports the direction of change relative to the value captured when the drag started.
 */
package com.dordanix.frogcam.base.list.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.SeekBar;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.list.BaseListAdapter.AdapterContext;
import com.dordanix.frogcam.base.list.ListItem;
import analytics.event.EventBuilder;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.ViewIds;

public class SliderListItem extends ListItem {
	/**
	 * value is the current setting and startValue is the value captured when a drag begins; the
	 * bar runs from 0 to max - offset, so offset is the value at progress 0.
	 */
	protected int value = 0, startValue = 0, offset = 0, max = 0;
	private String minimumText = null, maximumText = null;
	private Drawable minimumImage = null, maximumImage = null;
	private OnSliderChangeListener listener;

	public interface OnSliderChangeListener {
		public void onChanged(SliderListItem item, SeekBar seekBar, int value, int progress);
	}

	public static int getLayoutId(AdapterContext context) {
		return AppLayoutIds.list_slider_item;
	}

	protected class SliderViewHolder extends ItemViewHolder {
		public TextView minimumText = null, maximumText = null;
		public ImageView minimumImage = null, maximumImage = null;
		public SeekBar seekBar = null;
	}

	/**
	 * These defaults give a range of 0..10 with value 5 at mid-bar and "-"/"+" end labels; both
	 * images stay null, so they are hidden.
	 */
	public SliderListItem() {
		offset = 0;
		max = 10;
		value = 5;
		minimumText = "-";
		maximumText = "+";
	}

	@Override
	protected boolean isClickable() {
		return false;
	}

	@Override
	protected View getView(int position, View row, ViewGroup parent, Context context, AdapterContext adapterContext) {
		final SliderViewHolder holder;

		// A null row means there is nothing to recycle, so the row is inflated and its view
		// lookups are cached in a holder stored as the row tag; otherwise the cached holder is
		// reused.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(getLayoutId(adapterContext), parent, false);

			holder = new SliderViewHolder();
			holder.background = row.findViewById(ViewIds.list_item_background);
			holder.minimumText = (TextView) row.findViewById(ViewIds.list_item_minimum_text);
			holder.maximumText = (TextView) row.findViewById(ViewIds.list_item_maximum_text);
			holder.minimumImage = (ImageView) row.findViewById(ViewIds.list_item_minimum_image);
			holder.maximumImage = (ImageView) row.findViewById(ViewIds.list_item_maximum_image);
			holder.seekBar = (SeekBar) row.findViewById(ViewIds.list_item_seekbar);
			row.setTag(holder);
		} else {
			holder = (SliderViewHolder) row.getTag();
		}

		// The listener is replaced on every bind, so a recycled row always reports to the item now
		// bound to it.
		holder.seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags update value; the setProgress call in bindViewHolder arrives
					// with fromUser false and does not loop back into onSliderChanged.
					if (fromUser) {
						onSliderChanged((com.dordanix.frogcam.base.SeekBar) seekBar, toValue(progress),progress);
					}
				}

				@Override
				public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
					// Snapshot compared against the final value in onStopTrackingTouch.
					startValue = value;
				}

				@Override
				public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
					try {
						if (!Strings.isNullOrEmpty(getDescription())) {
							// -1, 0 or 1 depending on the direction of the change
							int direction = 0;
							// For example, a drag from 5 to 7 gives direction 1, and ending where
							// it started gives 0.
							if (value < startValue)
								direction = -1;
							else if (value > startValue)
								direction = 1;
							FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForSliderChangeEvent(getDescription(), direction, value, null));
						}
					} catch (Throwable throwable) {
						throw sneakyThrow(throwable);
					}
				}

				// Rethrows checked exceptions without declaring them.
				@SuppressWarnings("unchecked")
				private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
					throw (T) thrown;
				}
		});

		bindViewHolder(holder);

		return row;
	}

	/**
	 * Example: with offset 2, progress 3 gives value 5.
	 */
	protected int toValue(int progress) {
		return progress + offset;
	}

	/**
	 * Each end label or image is shown only when its field is non-null and is set to GONE
	 * otherwise, so a recycled row does not keep the previous item's content.
	 */
	protected void bindViewHolder(SliderViewHolder holder) {
		if (minimumText != null) {
			holder.minimumText.setText(minimumText);
			holder.minimumText.setVisibility(View.VISIBLE);
		} else
			holder.minimumText.setVisibility(View.GONE);

		if (maximumText != null) {
			holder.maximumText.setText(maximumText);
			holder.maximumText.setVisibility(View.VISIBLE);
		} else
			holder.maximumText.setVisibility(View.GONE);

		if (minimumImage != null) {
			holder.minimumImage.setImageDrawable(minimumImage);
			holder.minimumImage.setVisibility(View.VISIBLE);
		} else
			holder.minimumImage.setVisibility(View.GONE);

		if (maximumImage != null) {
			holder.maximumImage.setImageDrawable(maximumImage);
			holder.maximumImage.setVisibility(View.VISIBLE);
		} else
			holder.maximumImage.setVisibility(View.GONE);

		// Max is set before progress because Android clamps progress to the bar's max, and a
		// recycled row may still carry an old max. With the defaults this gives max 10 and
		// progress 5.
		holder.seekBar.setMax(max - offset);
		holder.seekBar.setProgress(toProgress(value));
	}

	/**
	 * Inverse of toValue, so toProgress(toValue(p)) == p.
	 */
	protected int toProgress(int value) {
		return value - offset;
	}

	/**
	 * The value is stored before the listener is notified, so the listener sees the item already
	 * updated.
	 */
	protected void onSliderChanged(SeekBar seekBar, int value, int progress) {
		this.value = value;

		if (listener != null)
			listener.onChanged(this, seekBar, value, progress);
	}

	public void setOnSliderChangeListener(OnSliderChangeListener listener) {
		this.listener = listener;
	}
}
