package com.dordanix.frogcam.clips;

import com.dordanix.frogcam.base.api.data.Artifact;
import com.dordanix.frogcam.base.utilities.image.ImageElement;

/**
 * One row of the clips list: its four texts (clip title, duration, date, time of day), its thumbnail and the
 * clip it stands for. A selected row loads the next page when it is shown.
 */
public class ClipItem {
  private final String title;
  private final String duration;
  private final String date;
  private final String time;
  private final ImageElement thumbnail;
  private final Artifact record;
  private boolean selected;

  public ClipItem(String title, String duration, String date, String time, ImageElement thumbnail, Artifact record) {
    this.title = title;
    this.duration = duration;
    this.date = date;
    this.time = time;
    this.thumbnail = thumbnail;
    this.record = record;
  }

  public String getTitle() { return title; }

  public String getDuration() { return duration; }

  public String getDate() { return date; }

  public String getTime() { return time; }

  public ImageElement getThumbnail() { return thumbnail; }

  public Artifact getRecord() { return record; }

  public boolean isSelected() { return selected; }

  public void setSelected(boolean selected) { this.selected = selected; }
}
