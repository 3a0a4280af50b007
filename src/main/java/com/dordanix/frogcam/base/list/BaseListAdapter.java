package com.dordanix.frogcam.base.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dordanix.frogcam.base.list.item.SpacingListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A list adapter built from sections of {@link ListItem}s. Subclasses create the sections and name the
 * layouts their rows use ({@link #getLayoutIds()}), which is the number of row types that are recycled.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    public enum AdapterContext {
        DEFAULT,
        BRAND
    }

    protected final Context context;
    protected List<ListSection> sections;
    private final AdapterContext adapterContext = AdapterContext.DEFAULT;
    private final List<Class<?>> rowTypes = new ArrayList<>();
    private List<ListItem> rows;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    protected abstract List<ListSection> createSections();

    public AdapterContext getAdapterContext() {
        return adapterContext;
    }

    /** The layouts of the rows; the base adds the spacing rows of the sections. */
    public LinkedHashSet<Integer> getLayoutIds() {
        LinkedHashSet<Integer> layoutIds = new LinkedHashSet<>();
        layoutIds.add(SpacingListItem.getLayoutId(adapterContext));
        return layoutIds;
    }

    /** Creates the sections again (adapters keep what they cache in their own fields) and redraws the list. */
    public void refresh() {
        sections = createSections();
        rows = new ArrayList<>();
        for (ListSection section : sections) rows.addAll(section.getRows());
        notifyDataSetChanged();
    }

    /** Drops the sections: the next refresh creates them again. */
    public void rebuild() {
        sections = null;
        refresh();
    }

    private List<ListItem> rows() {
        if (rows == null) refresh();
        return rows;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return (parent, view, position, id) -> getItem(position).onItemClick(parent, view, position, id);
    }

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public ListItem getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getLayoutIds().size();
    }

    /** Rows of one class share a type; a class beyond the declared layouts is not recycled. */
    @Override
    public int getItemViewType(int position) {
        Class<?> type = getItem(position).getClass();
        int index = rowTypes.indexOf(type);
        if (index < 0) {
            rowTypes.add(type);
            index = rowTypes.size() - 1;
        }
        return index < getViewTypeCount() ? index : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean isEnabled(int position) {
        ListItem item = getItem(position);
        return item.isSelectable() && item.isClickable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, convertView, parent, context, adapterContext);
    }
}
