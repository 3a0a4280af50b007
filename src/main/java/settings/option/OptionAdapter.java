/*
 * Builds a one-section list of radio-button rows, one per option of an EnumSetting, with a
 * description footer when one is given. createSections calls createOption for each index in order,
 * so a subclass can change the row type by overriding createOption alone. The OptionTitleProvider
 * supplies the per-index text used in each row's label. getLayoutIds adds the layouts these rows
 * and the footer need to the base set.
 */
package settings.option;

import android.content.Context;
import android.widget.RadioButton;

import app.ui.binding.RadioButtonBinding;
import app.model.setting.EnumSetting;

import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;
import com.dordanix.frogcam.base.list.item.RadioButtonListItem;
import com.dordanix.frogcam.base.list.item.SectionDescriptionListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class OptionAdapter extends BaseListAdapter {

  public interface OptionTitleProvider {
    String formatOption(int index);
  }

  /**
   * Protected so subclasses can read it and cast it to a narrower setting type.
   */
  protected EnumSetting item = null;
  private String description = null;
  protected OptionTitleProvider titleProvider;

  public OptionAdapter(Context context, EnumSetting item, String description, OptionTitleProvider titleProvider) {
    super(context);
    this.item = item;
    this.description = description;
    this.titleProvider = titleProvider;
  }

  @Override
  protected List<ListSection> createSections() {
    List<ListItem> options = new ArrayList<>();
    for(int i = 0; i < item.getOptions().length; i++) {
      options.add(createOption(i));
    }

    ListSection section = new ListSection();
    section.setItems(options);
    section.setHeaderHeight(30);

    if (description != null) {
      section.setFooter(new SectionDescriptionListItem(description));
    }

    List<ListSection> sections = new ArrayList<>();
    sections.add(section);

    return sections;
  }

  @Override
  public LinkedHashSet<Integer> getLayoutIds() {
    final BaseListAdapter.AdapterContext adapterContext = getAdapterContext();
    final LinkedHashSet<Integer> set = super.getLayoutIds();
    set.add(RadioButtonListItem.getLayoutId(adapterContext));
    set.add(SectionDescriptionListItem.getLayoutId(adapterContext));

    return set;
  }

  protected ListItem createOption(int i) {
    RadioButtonBinding listItem = new RadioButtonBinding(item, item.getOptions()[i]);
    // getOptionIds is indexed in parallel with getOptions, so the two arrays must be the same
    // length and in the same order; for i = 2 the third option gets the third string resource as
    // its title.
    listItem.setTitle(context.getString(item.getOptionIds()[i]));
    listItem.setLabel(String.format("Option - %s", titleProvider.formatOption(i)));
    listItem.setListener(new RadioButtonListItem.RadioButtonListener() {
      @Override
      public void onChecked(RadioButtonListItem listItem, RadioButton radioButton, boolean newStatus) {
        // Every check change refreshes the whole adapter, not only the touched row.
        refresh();
      }
    });
    return listItem;
  }
}
