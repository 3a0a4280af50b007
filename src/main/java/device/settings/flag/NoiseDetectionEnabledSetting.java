/*
 * Boolean setting saved under the key "noiseDetectionEnabled", with its initial value passed to
 * the constructor.
 */
package device.settings.flag;

import app.model.setting.BooleanSetting;

public class NoiseDetectionEnabledSetting extends BooleanSetting {
    public NoiseDetectionEnabledSetting(boolean enabled){
        super(enabled);
    }


    @Override
    public String getKey() {
        return "noiseDetectionEnabled";
    }
}
