package com.dordanix.frogcam.clips.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordanix.frogcam.base.filter.FilterObject;

/** The clips list's filter: the cameras whose saved clips are requested (none chosen means all). */
public class CameraClipsFilter extends FilterObject {

  public CameraClipsFilter() {
  }

  private CameraClipsFilter(Parcel in) {
    super(in);
  }

  /** The comma-separated camera ids for the clips request, or null for all cameras. */
  public String getDeviceUuid() {
    return getDeviceUuids();
  }

  public static final Parcelable.Creator<CameraClipsFilter> CREATOR = new Parcelable.Creator<CameraClipsFilter>() {
    @Override
    public CameraClipsFilter createFromParcel(Parcel in) {
      return new CameraClipsFilter(in);
    }

    @Override
    public CameraClipsFilter[] newArray(int size) {
      return new CameraClipsFilter[size];
    }
  };
}
