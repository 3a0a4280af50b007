package com.dordanix.frogcam.base.filter.items;

import com.dordanix.frogcam.base.api.data.EventType;
import com.dordanix.frogcam.base.filter.FilterItem;

/** A filter row for one event type. */
public class EventTypeFilterItem extends FilterItem {
  private final EventType eventType;

  public EventTypeFilterItem(EventType eventType, String text) {
    super(text);
    this.eventType = eventType;
  }

  public EventType getEventType() {
    return eventType;
  }
}
