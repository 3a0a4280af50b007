/*
 * Builds the rows of the camera activities filter dialog and applies taps on them to the shared
 * CameraActivitiesFilter. buildFilterItems turns the filter's event types and device ids into
 * checkable rows: motion and noise first, then a header and one row per camera when more than one
 * camera exists. onFilterToggled changes that same filter object and the tapped row together, then
 * asks the list to redraw. getItemViewType maps each row kind to the layout type the base adapter
 * inflates.
 */
package com.dordanix.frogcam.cameraactivities.filter;

import android.content.Context;

import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;

import analytics.event.EventBuilder;

import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.EventType;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.filter.FilterAdapter;
import com.dordanix.frogcam.base.filter.FilterItem;
import com.dordanix.frogcam.base.filter.FilterObject;
import com.dordanix.frogcam.base.filter.items.CheckableFilterItem;
import com.dordanix.frogcam.base.filter.items.EventTypeFilterItem;
import com.dordanix.frogcam.base.filter.items.HeaderFilterItem;

import java.util.ArrayList;
import java.util.List;

public class EventsFilterAdapter extends FilterAdapter {
  /**
   * Read once from the user session in the constructor, so cameras added later do not appear until
   * a new adapter is built.
   */
  private final Device[] cameras;

  public EventsFilterAdapter(final Context context, final FilterObject filter) {
    super(context, filter);

    // Must be assigned before buildFilterItems runs, because that method reads cameras.length.
    this.cameras = UserSession.getInstance().getDevices();
    this.items = this.buildFilterItems();
  }

  protected FilterItem[] buildFilterItems() {
    // The filter given to the constructor must be a CameraActivitiesFilter, otherwise this cast
    // throws.
    final CameraActivitiesFilter filter = (CameraActivitiesFilter) this.filter;
    final List<FilterItem> items = new ArrayList<>();
    final EventTypeFilterItem motion = new EventTypeFilterItem(EventType.MOTION, this.context.getString(StringResources.filter_motion));
    final EventTypeFilterItem noise = new EventTypeFilterItem(EventType.NOISE, this.context.getString(StringResources.filter_noise));

    motion.setIcon(this.context.getResources().getDrawable(DrawableIds.icon_filter_motion));
    noise.setIcon(this.context.getResources().getDrawable(DrawableIds.icon_filter_noise));

    /* MOTION_NOISE in the filter checks both the motion and the noise item */
    final boolean isBoth = filter.getEventTypes().contains(EventType.MOTION_NOISE);
    // A row is checked if its own type is in the filter or the combined type is: a filter holding
    // only MOTION_NOISE checks both rows.
    motion.setChecked(filter.getEventTypes().contains(motion.getEventType()) || isBoth);
    noise.setChecked(filter.getEventTypes().contains(noise.getEventType()) || isBoth);

    motion.setTitle("Motion");
    noise.setTitle("Noise");

    items.add(motion);
    items.add(noise);

    // With zero or one camera the list holds only the two event rows.
    if (this.cameras.length > 1) {
      // Only display cameras filters if we have multiple cameras configured
      // Add header
      items.add(new HeaderFilterItem(this.context.getString(StringResources.events_cameras_header)));

      for (Device camera : this.cameras) {
        final FilterItem cameraItem = new CheckableFilterItem(camera.getUuid(), camera.getDisplayName());
        // Checked state comes from whether the filter's device ids contain this camera's uuid.
        cameraItem.setChecked(filter.getDeviceIds().contains(camera.getUuid()));

        items.add(cameraItem);
      }
    }

    return items.toArray(new FilterItem[items.size()]);
  }

  @Override
  public int getItemViewType(final int position) {
    final Object item = this.getItem(position);

    // EventTypeFilterItem is tested first; rows with an icon take type 4, rows without take type
    // 3, and headers take 0.
    if (item instanceof EventTypeFilterItem) {
      final EventTypeFilterItem eventTypeFilterItem = (EventTypeFilterItem)item;
      if(eventTypeFilterItem.getIcon() != null)
        return 4;
      else
        return 3;
    }
    else if (item instanceof CheckableFilterItem) {
      final CheckableFilterItem cameraFilterItem = (CheckableFilterItem)item;
      if(cameraFilterItem.getIcon() != null)
        return 4;
      else
        return 3;
    }
    else if (item instanceof HeaderFilterItem)
      return 0;

    return super.getItemViewType(position);
  }

  @Override
  public void onFilterToggled(final FilterItem filterItem) {
    // The tap is reported before the filter changes.
    FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent(filterItem.getDescription(), filterItem.getText()));

    final CameraActivitiesFilter filter = (CameraActivitiesFilter) this.filter;

    if (filterItem instanceof EventTypeFilterItem) {
      final EventTypeFilterItem eventTypeFilterItem = (EventTypeFilterItem) filterItem;
      final EventType eventType = eventTypeFilterItem.getEventType();

      // Example: filter {MOTION_NOISE}, tap motion: MOTION is removed, the combined type is
      // removed and NOISE is added, leaving {NOISE} with the motion row unchecked.
      if (filter.getEventTypes().contains(eventType) || filter.getEventTypes().contains(EventType.MOTION_NOISE)) {
        filter.getEventTypes().remove(eventType);
        eventTypeFilterItem.setChecked(false);
        // Also remove motion_noise filter, keeping the other type selected
        if (filter.getEventTypes().contains(EventType.MOTION_NOISE)) {
          filter.getEventTypes().remove(EventType.MOTION_NOISE);
          final EventType otherType = eventType == EventType.MOTION ? EventType.NOISE : EventType.MOTION;
          if (!filter.getEventTypes().contains(otherType)) {
            filter.getEventTypes().add(otherType);
          }
        }
      } else {
        filter.getEventTypes().add(eventType);
        eventTypeFilterItem.setChecked(true);
        // Example: filter {MOTION}, tap noise: NOISE is added and, since both are now present,
        // MOTION_NOISE is added too.
        if (filter.getEventTypes().contains(EventType.MOTION) && filter.getEventTypes().contains(EventType.NOISE)) {
          filter.getEventTypes().add(EventType.MOTION_NOISE);
        }
      }
    } else if (filterItem instanceof CheckableFilterItem) {
      final CheckableFilterItem cameraFilterItem = (CheckableFilterItem) filterItem;
      final String cameraId = cameraFilterItem.getId();

      // Camera rows toggle membership of their uuid in the filter's device ids.
      if (filter.getDeviceIds().contains(cameraId)) {
        filter.getDeviceIds().remove(cameraId);
        cameraFilterItem.setChecked(false);
      } else {
        filter.getDeviceIds().add(cameraId);
        cameraFilterItem.setChecked(true);
      }
    }

    // Redraw so row check states match the filter again.
    this.notifyDataSetChanged();
  }
}
