/*
 * Binds one option of an EnumSetting to a radio button, checked when the setting's value is that
 * same enum constant.
 */
package app.ui.binding;

import android.widget.RadioButton;

import app.model.setting.EnumSetting;

import com.dordanix.frogcam.base.list.item.RadioButtonListItem;

public class RadioButtonBinding extends RadioButtonListItem {

    private EnumSetting setting = null;
    private Enum option = null;


    public RadioButtonBinding(EnumSetting bindingSetting, Enum bindingOption) {

        setting = bindingSetting;
        option = bindingOption;
        checked = setting.getValue() == option;
    }


    @Override
    protected void dispatchChecked(RadioButton radioButton, boolean isChecked) {

        // Writes the option whatever isChecked is, so any dispatch selects this option.
        setting.setValue(option);

        super.dispatchChecked(radioButton, isChecked);
    }


    @Override
    protected boolean isSelectable() {

        // Because the EnumSetting default isAvailable is false, a checked button stays
        // unselectable unless a subclass overrides isAvailable.
        return !checked || setting.isAvailable();
    }
}
