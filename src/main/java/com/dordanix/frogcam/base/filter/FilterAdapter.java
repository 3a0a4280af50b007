/*
 * A base list adapter for a filter dialog's rows, which are drawn from the items array. getView
 * chooses one of five row layouts by view type: a header, or a checkbox or switch, each with or
 * without an icon. Each builder inflates a layout and stores a ViewHolderBase subclass tagged with
 * the view type in the row, and reuses a recycled row only when that tag matches. Subclasses
 * supply the items and respond to taps through onFilterToggled.
 */
package com.dordanix.frogcam.base.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ToggleButton;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.ui.ViewHolderBase;

public abstract class FilterAdapter extends BaseAdapter {
  protected Context context = null;
  protected FilterObject filter = null;
  protected FilterItem[] items = null;

  public FilterAdapter(Context context, FilterObject filter) {
    this.context = context;
    this.filter = filter;
    // Starts with an empty array, so getCount is 0 until a subclass fills items.
    this.items = new FilterItem[0];
  }

  /**
   * Called by FilterDialogFragment's item click listener with the tapped row's item.
   */
  public abstract void onFilterToggled(FilterItem item);

  @Override
  public int getViewTypeCount() {
    // Must cover every view type that getView's switch handles, 0 through 4, or the list could
    // hand back a recycled row from the wrong pool.
    return 5;
  }

  @Override
  public int getItemViewType(int position) {
    // Every row is type 1, a plain checkbox, unless a subclass overrides this.
    return 1;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public int getCount() {
    return items.length;
  }

  @Override
  public Object getItem(int position) {
    return items[position];
  }

  @Override
  public long getItemId(int position) {
    // Positions double as ids, so ids are stable only while items is unchanged.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);
    switch (viewType) {
      case 0: {
        return getHeaderView(position, convertView, parent, viewType);
      }
      case 1: {
        return getCheckBoxView(position, convertView, parent, viewType);
      }
      case 2: {
        return getCheckBoxImageView(position, convertView, parent, viewType);
      }
      case 3: {
        return getSwitchView(position, convertView, parent, viewType);
      }
      case 4: {
        return getSwitchImageView(position, convertView, parent, viewType);
      }
      // Any type outside 0–4 falls back to the checkbox layout while keeping its own type number
      // in the holder.
      default: {
        return getCheckBoxView(position, convertView, parent, viewType);
      }
    }
  }

  private View getHeaderView(int position, View convertView, ViewGroup parent, int viewType) {
    final FilterItem item = items[position];

    HeaderHolder view;
    // A recycled row is reused only if its holder was built for the same view type. Otherwise a
    // fresh layout is inflated, so the cast in the else branch matches the holder class.
    if (convertView == null || !ViewHolderBase.matches(convertView, viewType)) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      convertView = layoutInflater.inflate(AppLayoutIds.filter_header_item, parent, false);

      view = new HeaderHolder();
      view.viewType = viewType;
      view.label = convertView.findViewById(ViewIds.filter_text);
      convertView.setTag(view);
    } else {
      view = (HeaderHolder) convertView.getTag();
    }

    view.label.setText(item.getText());

    return convertView;
  }

  private View getCheckBoxView(int position, View convertView, ViewGroup parent, int viewType) {
    final FilterItem item = items[position];

    CheckBoxHolder view;
    if (convertView == null || !ViewHolderBase.matches(convertView, viewType)) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      convertView = layoutInflater.inflate(AppLayoutIds.filter_checkbox_item, parent, false);

      view = new CheckBoxHolder();
      view.viewType = viewType;
      view.label = convertView.findViewById(ViewIds.filter_text);
      view.checkBox = convertView.findViewById(ViewIds.filter_check_box);
      convertView.setTag(view);
    } else {
      view = (CheckBoxHolder) convertView.getTag();
    }

    view.label.setText(item.getText());
    // Making the checkbox non-clickable leaves taps to the row, which the dialog's item click
    // listener turns into onFilterToggled. The checked state is then only a reflection of
    // item.isChecked().
    view.checkBox.setClickable(false);
    view.checkBox.setChecked(item.isChecked());

    return convertView;
  }

  private View getCheckBoxImageView(int position, View convertView, ViewGroup parent, int viewType) {
    final FilterItem item = items[position];

    CheckBoxImageHolder view;
    if (convertView == null || !ViewHolderBase.matches(convertView, viewType)) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      convertView = layoutInflater.inflate(AppLayoutIds.filter_checkbox_image_item, parent, false);

      view = new CheckBoxImageHolder();
      view.viewType = viewType;
      view.label = convertView.findViewById(ViewIds.filter_text);
      view.checkBox = convertView.findViewById(ViewIds.filter_check_box);
      view.icon = convertView.findViewById(ViewIds.imageView);
      convertView.setTag(view);
    } else {
      view = (CheckBoxImageHolder) convertView.getTag();
    }

    view.label.setText(item.getText());
    view.checkBox.setClickable(false);
    view.checkBox.setChecked(item.isChecked());
    view.icon.setImageDrawable(item.getIcon());
    // Visibility is set on every bind, so a recycled row always shows its icon.
    view.icon.setVisibility(View.VISIBLE);

    return convertView;
  }

  private View getSwitchView(int position, View convertView, ViewGroup parent, int viewType) {
    final FilterItem item = items[position];

    SwitchHolder view;
    if (convertView == null || !ViewHolderBase.matches(convertView, viewType)) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      convertView = layoutInflater.inflate(AppLayoutIds.filter_switch_item, parent, false);

      view = new SwitchHolder();
      view.viewType = viewType;
      view.label = convertView.findViewById(ViewIds.filter_text);
      view.toggle = convertView.findViewById(ViewIds.filter_switch);
      convertView.setTag(view);
    } else {
      view = (SwitchHolder) convertView.getTag();
    }

    view.label.setText(item.getText());
    // As with the checkboxes, the toggle only mirrors item.isChecked() and leaves taps to the row.
    view.toggle.setClickable(false);
    view.toggle.setChecked(item.isChecked());

    return convertView;
  }

  private View getSwitchImageView(int position, View convertView, ViewGroup parent, int viewType) {
    final FilterItem item = items[position];

    SwitchImageHolder view;
    if (convertView == null || !ViewHolderBase.matches(convertView, viewType)) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      convertView = layoutInflater.inflate(AppLayoutIds.filter_switch_image_item, parent, false);

      view = new SwitchImageHolder();
      view.viewType = viewType;
      view.label = convertView.findViewById(ViewIds.filter_text);
      view.toggle = convertView.findViewById(ViewIds.filter_switch);
      view.icon = convertView.findViewById(ViewIds.imageView);
      convertView.setTag(view);
    } else {
      view = (SwitchImageHolder) convertView.getTag();
    }

    view.label.setText(item.getText());
    view.toggle.setClickable(false);
    view.toggle.setChecked(item.isChecked());
    view.icon.setImageDrawable(item.getIcon());
    view.icon.setVisibility(View.VISIBLE);

    return convertView;
  }

  private static class HeaderHolder extends ViewHolderBase {
    TextView label = null;
  }

  private static class CheckBoxImageHolder extends ViewHolderBase {
    TextView label = null;
    CheckBox checkBox = null;
    ImageView icon = null;
  }

  private static class CheckBoxHolder extends ViewHolderBase {
    TextView label = null;
    CheckBox checkBox = null;
  }

  private static class SwitchHolder extends ViewHolderBase {
    TextView label = null;
    ToggleButton toggle = null;
  }

  private static class SwitchImageHolder extends ViewHolderBase {
    TextView label = null;
    ToggleButton toggle = null;
    ImageView icon = null;
  }

}
