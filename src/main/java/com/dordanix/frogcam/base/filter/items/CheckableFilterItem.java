package com.dordanix.frogcam.base.filter.items;

import com.dordanix.frogcam.base.filter.FilterItem;

/** A filter row that is checked for one thing (e.g. a camera), known by its id. */
public class CheckableFilterItem extends FilterItem {
  private final String id;

  public CheckableFilterItem(String id, String text) {
    super(text);
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
