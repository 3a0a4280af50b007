/*
 * Boolean setting saved under the key "statusLightEnabled", with its initial value passed to the
 * constructor.
 */
package device.settings.flag;

import app.model.setting.BooleanSetting;

public class StatusLightEnabledSetting extends BooleanSetting {
    public StatusLightEnabledSetting(boolean enabled){
        super(enabled);
    }


    @Override
    public String getKey() {
        return "statusLightEnabled";
    }
}
