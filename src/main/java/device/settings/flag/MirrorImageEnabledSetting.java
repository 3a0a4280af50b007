/*
 * Boolean setting saved under the key "mirrorImageEnabled", with its initial value passed to the
 * constructor.
 */
package device.settings.flag;

import app.model.setting.BooleanSetting;

public class MirrorImageEnabledSetting extends BooleanSetting {
    public MirrorImageEnabledSetting(boolean enabled){
        super(enabled);
    }

    @Override
    public String getKey() {
        return "mirrorImageEnabled";
    }
}
