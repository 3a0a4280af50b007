package com.dordanix.frogcam.cameraactivities.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordanix.frogcam.base.api.data.EventType;
import com.dordanix.frogcam.base.filter.FilterObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** The events list's filter: the event types and the cameras whose events are requested. */
public class CameraActivitiesFilter extends FilterObject {
  private static final Set<EventType> DEFAULT_TYPES = EnumSet.of(EventType.MOTION, EventType.NOISE, EventType.MOTION_NOISE);

  private final Set<EventType> eventTypes = EnumSet.noneOf(EventType.class);

  public CameraActivitiesFilter() {
    eventTypes.addAll(DEFAULT_TYPES);
  }

  public CameraActivitiesFilter(CameraActivitiesFilter other) {
    super(other);
    eventTypes.addAll(other.eventTypes);
  }

  private CameraActivitiesFilter(Parcel in) {
    super(in);
    for (String name : in.createStringArrayList()) {
      eventTypes.add(EventType.valueOf(name));
    }
  }

  public Set<EventType> getEventTypes() {
    return eventTypes;
  }

  /** The comma-separated event types for the events request (the labels the server uses), or null for all. */
  public String getEventTypeNames() {
    if (eventTypes.isEmpty()) return null;
    List<String> names = new ArrayList<>();
    for (EventType type : eventTypes) names.add(type.toString());
    return String.join(",", names);
  }

  @Override
  public boolean isDefault() {
    return super.isDefault() && eventTypes.equals(DEFAULT_TYPES);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    List<String> names = new ArrayList<>();
    for (EventType type : eventTypes) names.add(type.name());
    dest.writeStringList(names);
  }

  public static final Parcelable.Creator<CameraActivitiesFilter> CREATOR = new Parcelable.Creator<CameraActivitiesFilter>() {
    @Override
    public CameraActivitiesFilter createFromParcel(Parcel in) {
      return new CameraActivitiesFilter(in);
    }

    @Override
    public CameraActivitiesFilter[] newArray(int size) {
      return new CameraActivitiesFilter[size];
    }
  };
}
