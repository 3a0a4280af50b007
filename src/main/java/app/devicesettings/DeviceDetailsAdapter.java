/*
 * Builds the list contents for the device details screen: one section holding a single editable
 * row bound to the DisplayNameSetting the caller supplies, and registers that row's layout with
 * the adapter.
 */
package app.devicesettings;

import android.content.Context;

import app.drawable.StringResources;
import app.ui.binding.EditTextBinding;
import app.settings.text.DisplayNameSetting;

import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;
import com.dordanix.frogcam.base.list.item.EditTextListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class DeviceDetailsAdapter extends BaseListAdapter {

  private DisplayNameSetting displayNameItem = null;

  public DeviceDetailsAdapter(Context context,DisplayNameSetting displayNameItem) {
    super(context);
    this.displayNameItem = displayNameItem;
  }

  @Override
  protected List<ListSection> createSections() {
    List<ListItem> rows = new ArrayList<>();

    // The row wraps the same DisplayNameSetting instance the fragment holds, so the fragment can
    // later ask that object whether it changed.
    EditTextListItem teb = new EditTextBinding(this.displayNameItem);
    teb.setTitle(this.context.getString(StringResources.devicesettings_display_name_row));
    rows.add(teb);

    final ListSection section = new ListSection();
    section.setItems(rows);
    section.setHeaderHeight(30);

    final List<ListSection> sections = new ArrayList<>();
    sections.add(section);

    return sections;
  }

  @Override
  public LinkedHashSet<Integer> getLayoutIds() {
    LinkedHashSet<Integer> layouts = super.getLayoutIds();
    // Registering the edit-text layout alongside the base layouts gives the list a layout for this
    // row type.
    layouts.add(EditTextListItem.getLayoutId(getAdapterContext()));
    return layouts;
  }
}
