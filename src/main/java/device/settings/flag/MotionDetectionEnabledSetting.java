/*
 * Boolean setting saved under the key "motionDetectionEnabled", with its initial value given by
 * the caller at construction.
 */
package device.settings.flag;

import app.model.setting.BooleanSetting;

public class MotionDetectionEnabledSetting extends BooleanSetting {
    public MotionDetectionEnabledSetting(boolean enabled){
        super(enabled);
    }

    @Override
    public String getKey() {
        return "motionDetectionEnabled";
    }
}
