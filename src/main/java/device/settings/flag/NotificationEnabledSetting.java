/*
 * Boolean setting saved under the dotted key "notificationConfiguration.enabled", with its initial
 * value passed to the constructor.
 */
package device.settings.flag;

import app.model.setting.BooleanSetting;

public class NotificationEnabledSetting extends BooleanSetting {
    public NotificationEnabledSetting(boolean enabled){
        super(enabled);
    }


    @Override
    public String getKey() {
        return "notificationConfiguration.enabled";
    }
}
