/*
 * Extends the slider row with a title view that shows the current value as text, either a
 * formatted number or a label chosen by bar position. getView builds a holder that includes the
 * title, stores the title view as the seek bar's tag, and installs a listener like the parent's
 * whose drag-end event also carries the displayed title text. onSliderChanged refreshes the title
 * during drags before handing off to the parent, and bindViewHolder sets the title on each bind.
 */
package com.dordanix.frogcam.base.list.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.SeekBar;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.list.BaseListAdapter.AdapterContext;
import analytics.event.EventBuilder;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.ViewIds;

public class TitledSliderListItem extends SliderListItem {
    /**
     * Format applied to the value when no usable labels exist; the default "%s" prints the plain
     * number.
     */
    protected String valueFormat = "%s";
    /**
     * Labels are indexed by progress; the array is empty by default, so formatValue falls back to
     * valueFormat.
     */
    private String[] labels = new String[0];

    /**
     * With no labels the value is formatted, and a single label is shown at every position. A
     * label count equal to the number of bar positions (max - offset + 1) is indexed by progress,
     * and any other count falls back to formatting. Example: with offset 0, max 2 and labels
     * {"Low","Mid","High"}, progress 1 gives "Mid"; with four labels it gives "1".
     */
    private String formatValue(int progress) {
        if (labels == null || labels.length <= 0) {
            return String.format(valueFormat, toValue(progress));
        } else if (labels.length == 1) {
            return labels[0];
        } else if (labels.length != max - offset + 1) {
            return String.format(valueFormat, toValue(progress));
        } else {
            return labels[progress];
        }
    }

    /**
     * Being static, this method hides the parent's rather than overriding it; only this class's
     * getView calls it, which selects the titled layout.
     */
    public static int getLayoutId(AdapterContext context) {
        return AppLayoutIds.list_titled_slider_item;
    }

    private class TitledSliderViewHolder extends SliderViewHolder {
        public TextView title = null;
    }

    @Override
    protected View getView(int position, View row, ViewGroup parent, Context context, AdapterContext adapterContext) {
        final TitledSliderViewHolder holder;

        // Same inflate-or-reuse pattern as the parent, plus the title lookup. The holder must be a
        // TitledSliderViewHolder because bindViewHolder and the slider handlers cast to it.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(getLayoutId(adapterContext), parent, false);

            holder = new TitledSliderViewHolder();
            holder.background = row.findViewById(ViewIds.list_item_background);
            holder.minimumText = (TextView) row.findViewById(ViewIds.list_item_minimum_text);
            holder.maximumText = (TextView) row.findViewById(ViewIds.list_item_maximum_text);
            holder.minimumImage = (ImageView) row.findViewById(ViewIds.list_item_minimum_image);
            holder.maximumImage = (ImageView) row.findViewById(ViewIds.list_item_maximum_image);
            holder.seekBar = (com.dordanix.frogcam.base.SeekBar) row.findViewById(ViewIds.list_item_seekbar);
            holder.title = (TextView) row.findViewById(ViewIds.list_item_title);
            row.setTag(holder);
        } else {
            holder = (TitledSliderViewHolder) row.getTag();
        }

        // Replaced on every bind, so a recycled row reports to the item currently bound to it.
        holder.seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        onSliderChanged((com.dordanix.frogcam.base.SeekBar) seekBar, toValue(progress), progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                    // Writes the inherited startValue, which is compared against value when the
                    // drag ends.
                    startValue = value;
                }

                @Override
                public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                    try {
                        if (!Strings.isNullOrEmpty(getDescription())) {
                            // -1, 0 or 1 depending on the direction of the change
                            int direction = 0;
                            if (value < startValue)
                                direction = -1;
                            else if (value > startValue)
                                direction = 1;
                            // The seek bar's tag is the title view set below, so the event carries
                            // the text the user saw, for example a label rather than the raw
                            // number.
                            String uiValue = ((TextView)seekBar.getTag()).getText().toString();
                            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForSliderChangeEvent(getDescription(), direction, value, uiValue));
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

        // Set for both new and recycled rows, because onSliderChanged and the drag-end handler
        // reach the title only through this tag.
        holder.seekBar.setTag(holder.title);

        bindViewHolder(holder);

        return row;
    }

    @Override
    protected void bindViewHolder(SliderViewHolder holder) {
        // The parent binds the end views and the bar first; the title then shows the text for the
        // current value.
        super.bindViewHolder(holder);

        ((TitledSliderViewHolder)holder).title.setText(formatValue(toProgress(value)));
    }

    /**
     * The title is updated from the new progress before the parent stores the value and notifies
     * the listener, so the listener sees the title already refreshed.
     */
    @Override
    protected void onSliderChanged(SeekBar seekBar, int value, int progress) {
        ((TextView) seekBar.getTag()).setText(formatValue(progress));

        super.onSliderChanged(seekBar, value, progress);
    }
}
