/*
 * Holds one filter option's label, checked state, optional icon and title for display in
 * FilterAdapter rows.
 */
package com.dordanix.frogcam.base.filter;

import android.graphics.drawable.Drawable;

public abstract class FilterItem {
  private String text = null;
  private boolean checked = false;
  private Drawable icon = null;
  private String title;

  public FilterItem(String text) {
    this.text = text;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  /**
   * Uses title, not text, and names the action a tap would take: a checked item with title "Night"
   * gives "Night - Disable".
   */
  public String getDescription() {
    return String.format("%s - %s", title, checked ? "Disable" : "Enable");
  }

  public String getText() {
    return text;
  }

  public boolean isChecked() {
    return this.checked;
  }

  public Drawable getIcon() {
    return icon;
  }

  public void setIcon(final Drawable icon) {
    this.icon = icon;
  }


  public void setTitle(final String title) {
    this.title = title;
  }
}
