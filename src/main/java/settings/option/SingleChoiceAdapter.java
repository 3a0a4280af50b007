/*
 * Reuses OptionAdapter's one-section layout and footer, but builds a check-box row for each option
 * over an EnumArraySetting instead of a radio row.
 */
package settings.option;

import android.content.Context;
import android.widget.CheckBox;

import app.ui.binding.CheckBoxBinding;
import app.model.setting.EnumArraySetting;

import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.item.CheckBoxListItem;

import java.util.LinkedHashSet;

public class SingleChoiceAdapter extends OptionAdapter {

  public SingleChoiceAdapter(Context context, EnumArraySetting item, String description, OptionTitleProvider titleProvider) {
    super(context, item, description, titleProvider);
  }

  @Override
  protected ListItem createOption(int i) {
    // The inherited field is typed EnumSetting, so it is cast back; the constructor accepts only
    // an EnumArraySetting, which is the type this cast expects.
    CheckBoxBinding listItem = new CheckBoxBinding((EnumArraySetting)item, item.getOptions()[i]);
    listItem.setTitle(context.getString(item.getOptionIds()[i]));
    listItem.setLabel(String.format("Option - %s", titleProvider.formatOption(i)));
    listItem.setListener(new CheckBoxListItem.CheckBoxListener() {
      @Override
      public void onChecked(CheckBoxListItem ListItem, CheckBox ButtonView, boolean newStatus) {
        refresh();
      }
    });
    return listItem;
  }

  @Override
  public LinkedHashSet<Integer> getLayoutIds() {
    LinkedHashSet<Integer> set = super.getLayoutIds();
    // The parent's radio-button layout stays in the set, alongside the check-box layout.
    set.add(CheckBoxListItem.getLayoutId(getAdapterContext()));
    return set;
  }
}
