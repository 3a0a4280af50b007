/*
 * Boolean setting saved under the dotted key "notificationConfiguration.timeScheduleEnabled", with
 * its initial value passed in at construction.
 */
package device.settings.flag;

import app.model.setting.BooleanSetting;

public class NotificationTimeScheduleEnabledSetting extends BooleanSetting {
    public NotificationTimeScheduleEnabledSetting(boolean enabled){
        super(enabled);
    }


    @Override
    public String getKey() {
        return "notificationConfiguration.timeScheduleEnabled";
    }
}
