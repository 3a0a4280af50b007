/*
 * Binds one enum option of an EnumArraySetting to a check box, checking it when the option is in
 * the current array and reporting each toggle to the setting before the base item handles it.
 */
package app.ui.binding;

import android.widget.CheckBox;

import app.model.setting.EnumArraySetting;

import com.dordanix.frogcam.base.list.item.CheckBoxListItem;

import java.util.Arrays;

public class CheckBoxBinding extends CheckBoxListItem {

    private EnumArraySetting setting = null;
    private Enum option = null;


    public CheckBoxBinding(EnumArraySetting bindingSetting, Enum bindingOption) {

        setting = bindingSetting;
        option = bindingOption;
        checked = setting.getOptions2() != null && Arrays.asList(setting.getOptions2()).contains(option);
    }


    @Override
    protected void dispatchChecked(CheckBox checkBox, boolean isChecked) {

        if (isChecked) {

            setting.onSelected(option);
        }
        else {

            setting.onDeselected(option);
        }

        super.dispatchChecked(checkBox, isChecked);
    }

    @Override
    protected boolean isSelectable() {

        // Returns false only when this box is checked, the setting is not available, and exactly
        // one option is selected; for example, options [A] with A checked and isAvailable false
        // keep the last choice from being unchecked.
        return !checked || setting.getOptions2() == null || setting.getOptions2().length == 0 || setting.isAvailable() || setting.getOptions2().length != 1;
    }
}
