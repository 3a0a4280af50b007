/*
 * Binds an IntSetting to a titled slider. The value, min as offset, max and format are copied once
 * at construction, and each slider change writes the uncapped value back before the base item
 * handles it.
 */
package app.ui.binding;

import app.model.setting.IntSetting;

import com.dordanix.frogcam.base.SeekBar;
import com.dordanix.frogcam.base.list.item.TitledSliderListItem;

public class IntArraySeekBarBinding extends TitledSliderListItem {

    private IntSetting setting = null;


    public IntArraySeekBarBinding(IntSetting bindingSetting) {

        setting = bindingSetting;
        value = setting.getValue();
        offset = setting.getMinValue();
        max = setting.getMaxValue();
        valueFormat = setting.getFormat();
    }


    @Override
    protected void onSliderChanged(SeekBar seekBar, int value, int valueCapped) {

        setting.setValue(value);

        super.onSliderChanged(seekBar, value, valueCapped);
    }
}
