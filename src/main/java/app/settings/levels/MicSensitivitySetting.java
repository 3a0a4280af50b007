package app.settings.levels;

import app.model.setting.IntSetting;

/** Microphone sensitivity level of the ip camera. */
public class MicSensitivitySetting extends IntSetting {

    public MicSensitivitySetting(int value) {
        // The value goes to IntSetting unchanged; this class applies no range check.
        super(value);
    }

    @Override
    public String getKey() {
        return "micSensitivity";
    }
}
