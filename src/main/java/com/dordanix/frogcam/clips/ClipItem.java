package com.dordanix.frogcam.clips;

import com.dordanix.frogcam.base.api.data.Artifact;
import com.dordanix.frogcam.base.utilities.image.ImageElement;

/**
 * One row of the clips list: its four texts (clip title, duration, date, time of day), its thumbnail and the
 * clip it stands for. A selected row loads the next page when it is shown.
 */
public class ClipItem {
  private final String clipId;
  private final String title;
  private final String subtitle;
  private final String url;
  private final ImageElement thumbnail;
  private final Artifact record;
  private boolean selected;

  public ClipItem(String clipId, String title, String subtitle, String url, ImageElement thumbnail, Artifact record) {
    this.clipId = clipId;
    this.title = title;
    this.subtitle = subtitle;
    this.url = url;
    this.thumbnail = thumbnail;
    this.record = record;
  }

  public String getClipId() { return clipId; }

  public String getTitle() { return title; }

  public String getSubtitle() { return subtitle; }

  public String getUrl() { return url; }

  public ImageElement getThumbnail() { return thumbnail; }

  public Artifact getRecord() { return record; }

  public boolean isSelected() { return selected; }

  public void setSelected(boolean selected) { this.selected = selected; }
}
