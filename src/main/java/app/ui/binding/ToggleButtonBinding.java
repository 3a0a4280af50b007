/*
 * Binds a BooleanSetting to a switch item, reading its value once and writing each toggle back
 * before the base item handles it.
 */
package app.ui.binding;

import android.widget.ToggleButton;

import app.model.setting.BooleanSetting;

import com.dordanix.frogcam.base.list.item.SwitchListItem;

public class ToggleButtonBinding extends SwitchListItem {

    private BooleanSetting setting = null;


    public ToggleButtonBinding(BooleanSetting bindingSetting) {

        setting = bindingSetting;
        checked = bindingSetting.getValue();
    }


    @Override
    protected void onToggled(ToggleButton button, boolean isChecked) {

        setting.setValue(isChecked);

        super.onToggled(button, isChecked);
    }
}
