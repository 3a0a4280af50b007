/*
 * Binds an IntSetting to a slider. The value, min as offset and max are copied once at
 * construction, and each slider change writes the uncapped value back before the base item handles
 * it.
 */
package app.ui.binding;

import app.model.setting.IntSetting;

import com.dordanix.frogcam.base.SeekBar;
import com.dordanix.frogcam.base.list.item.SliderListItem;

public class IntSeekBarBinding extends SliderListItem {

    private IntSetting setting = null;


    public IntSeekBarBinding(IntSetting bindingSetting) {

        setting = bindingSetting;
        value = setting.getValue();
        offset = setting.getMinValue();
        max = setting.getMaxValue();
    }


    @Override
    protected void onSliderChanged(SeekBar seekBar, int value, int valueCapped) {

        setting.setValue(value);

        super.onSliderChanged(seekBar, value, valueCapped);
    }
}
