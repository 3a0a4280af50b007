/*
 * Boolean setting saved under the key "scheduleEnabled", with its initial value passed to the
 * constructor.
 */
package device.settings.flag;

import app.model.setting.BooleanSetting;

public class ScheduleEnabledSetting extends BooleanSetting {
    public ScheduleEnabledSetting(boolean enabled){
        super(enabled);
    }


    @Override
    public String getKey() {
        return "scheduleEnabled";
    }
}
