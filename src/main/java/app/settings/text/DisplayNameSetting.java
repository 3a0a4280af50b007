package app.settings.text;

import app.model.setting.StringSetting;

/**
 * The name by which this IP camera will be visible to the user.
 */
public class DisplayNameSetting extends StringSetting {

    public DisplayNameSetting(String value) {
        // The value goes to StringSetting as given; this class has no null or empty check.
        super(value);
    }

    @Override
    public String getKey() {
        return "displayName";
    }
}
