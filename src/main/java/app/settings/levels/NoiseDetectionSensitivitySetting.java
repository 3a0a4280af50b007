package app.settings.levels;

import app.model.setting.IntSetting;

/** Noise detection sensitivity level. */
public class NoiseDetectionSensitivitySetting extends IntSetting {

    // Constructs a noise detection sensitivity setting.
    public NoiseDetectionSensitivitySetting(int value) {
        // The value goes to IntSetting unchanged; this class applies no range check.
        super(value);
    }

    @Override
    public String getKey() {
        return "noiseDetectionSensitivity";
    }
}
