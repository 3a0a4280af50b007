package app.settings.levels;

import app.model.setting.IntSetting;

/** Motion detection sensitivity level. */
public class MotionDetectionSensitivitySetting extends IntSetting {

    // Constructs a motion detection sensitivity setting.
    public MotionDetectionSensitivitySetting(int value) {
        // The value goes to IntSetting unchanged; this class applies no range check.
        super(value);
    }

    @Override
    public String getKey() {
        return "motionDetectionSensitivity";
    }
}
