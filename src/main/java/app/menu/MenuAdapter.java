package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

/** The navigation drawer's rows: headers and entries, with the selected entry marked. */
public class MenuAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private MenuEntry[] entries;
    private int selectedIndex = -1;

    public MenuAdapter(Context context, MenuEntry[] entries) {
        this.inflater = LayoutInflater.from(context);
        this.entries = entries;
    }

    public MenuEntry[] getEntries() {
        return entries;
    }

    public void setEntries(MenuEntry[] entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return entries[position].isHeader() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !entries[position].isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuEntry entry = entries[position];
        if (entry.isHeader()) {
            View view = convertView != null ? convertView : inflater.inflate(AppLayoutIds.menu_header, parent, false);
            ((TextView) view.findViewById(ViewIds.menu_header_text)).setText(entry.title);
            return view;
        }
        View view = convertView != null ? convertView : inflater.inflate(AppLayoutIds.menu_entry, parent, false);
        boolean selected = position == selectedIndex;
        ((TextView) view.findViewById(ViewIds.menu_item_text)).setText(entry.title);
        ImageView icon = view.findViewById(ViewIds.menu_item_icon);
        if (entry.icon != 0) {
            icon.setImageResource(entry.icon);
        }
        icon.setVisibility(entry.icon != 0 ? View.VISIBLE : View.GONE);
        view.setActivated(selected);
        int background = selected ? entry.backgroundSelected : entry.background;
        if (background != 0) {
            view.setBackgroundResource(background);
        } else {
            view.setBackground(null);
        }
        return view;
    }
}
