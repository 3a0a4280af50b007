package com.dordanix.frogcam.base.filter.items;

import com.dordanix.frogcam.base.filter.FilterItem;

/** A section title between filter rows. */
public class HeaderFilterItem extends FilterItem {
  public HeaderFilterItem(String text) {
    super(text);
  }
}
