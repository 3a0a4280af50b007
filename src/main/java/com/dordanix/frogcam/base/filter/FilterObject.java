package com.dordanix.frogcam.base.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a filter dialog edits and hands back: the devices to show (none chosen means all of them).
 * Subclasses add their own criteria; the filter travels between screens as a Parcelable.
 */
public abstract class FilterObject implements Parcelable {
  private final ArrayList<String> deviceIds = new ArrayList<>();

  protected FilterObject() {
  }

  protected FilterObject(FilterObject other) {
    deviceIds.addAll(other.deviceIds);
  }

  protected FilterObject(Parcel in) {
    in.readStringList(deviceIds);
  }

  public List<String> getDeviceIds() {
    return deviceIds;
  }

  /** The comma-separated device ids for a request, or null for all devices. */
  public String getDeviceUuids() {
    return deviceIds.isEmpty() ? null : String.join(",", deviceIds);
  }

  public boolean isDefault() {
    return deviceIds.isEmpty();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringList(deviceIds);
  }
}
