/*
 * Boolean setting saved under the key "audioEnabled", taking its initial value from the
 * constructor.
 */
package device.settings.flag;

import app.model.setting.BooleanSetting;

public class AudioEnabledSetting extends BooleanSetting {
    public AudioEnabledSetting(boolean enabled){
        super(enabled);
    }

    @Override
    public String getKey() {
        return "audioEnabled";
    }
}
