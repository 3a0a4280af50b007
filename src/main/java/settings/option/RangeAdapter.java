/*
 * Builds a one-section list holding a single seek-bar row bound to an IntSetting, labeled with the
 * given text. A description footer is added when one is given. getLayoutIds adds the slider and
 * footer layouts to the base set, so the list can inflate both row types.
 */
package settings.option;

import android.content.Context;

import app.ui.binding.IntArraySeekBarBinding;
import app.model.setting.IntSetting;

import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;
import com.dordanix.frogcam.base.list.item.SectionDescriptionListItem;
import com.dordanix.frogcam.base.list.item.TitledSliderListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class RangeAdapter extends BaseListAdapter {

  private IntSetting item = null;
  private String description = null;
  private String label = null;

  public RangeAdapter(Context context, IntSetting item, String description, String label) {
    super(context);
    this.item = item;
    this.description = description;
    this.label = label;
  }

  @Override
  protected List<ListSection> createSections() {
    List<ListItem> options = new ArrayList<>();
    // One row holds the whole setting here, rather than one row per value as in the option
    // adapter.
    final IntArraySeekBarBinding sectionListItem = new IntArraySeekBarBinding(item);
    sectionListItem.setLabel(label);
    options.add(sectionListItem);
    ListSection section = new ListSection();
    section.setItems(options);
    // Uses the same header height of 30 as the option adapter, so both screens space their section
    // alike.
    section.setHeaderHeight(30);
    if (description != null) {
      section.setFooter(new SectionDescriptionListItem(description));
    }
    List<ListSection> sections = new ArrayList<ListSection>();
    sections.add(section);

    return sections;
  }

  @Override
  public LinkedHashSet<Integer> getLayoutIds() {
    final BaseListAdapter.AdapterContext adapterContext = getAdapterContext();
    final LinkedHashSet<Integer> set = super.getLayoutIds();
    set.add(TitledSliderListItem.getLayoutId(adapterContext));
    set.add(SectionDescriptionListItem.getLayoutId(adapterContext));

    return set;
  }
}
