package com.dordanix.frogcam.base.list;

import com.dordanix.frogcam.base.list.item.SpacingListItem;

import java.util.ArrayList;
import java.util.List;

/** A group of rows: space above, an optional header, the items, an optional footer, space below. */
public class ListSection {

    private List<ListItem> items = new ArrayList<>();
    private ListItem header;
    private ListItem footer;
    private int headerHeight;
    private int bottomSpacing;

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public void setHeader(ListItem header) {
        this.header = header;
    }

    public void setFooter(ListItem footer) {
        this.footer = footer;
    }

    /** Space above the section, in dp. */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /** Space below the section, in dp. */
    public void setBottomSpacing(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    /** The section's rows in display order. */
    List<ListItem> getRows() {
        List<ListItem> rows = new ArrayList<>();
        if (headerHeight > 0) rows.add(new SpacingListItem(headerHeight));
        if (header != null) rows.add(header);
        if (items != null) rows.addAll(items);
        if (footer != null) rows.add(footer);
        if (bottomSpacing > 0) rows.add(new SpacingListItem(bottomSpacing));
        return rows;
    }
}
