/*
 * Boolean setting saved under the key "flipImageEnabled", with its initial value passed to the
 * constructor.
 */
package device.settings.flag;

import app.model.setting.BooleanSetting;

public class FlipImageEnabledSetting extends BooleanSetting {
    public FlipImageEnabledSetting(boolean enabled){
        super(enabled);
    }

    @Override
    public String getKey() {
        return "flipImageEnabled";
    }
}
