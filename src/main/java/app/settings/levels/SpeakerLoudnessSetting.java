package app.settings.levels;

import app.model.setting.IntSetting;

/** Speaker's sound volume level. */
public class SpeakerLoudnessSetting extends IntSetting {

    /** Constructs a speaker loudness setting. */
    public SpeakerLoudnessSetting(int value) {
        // The value goes to IntSetting unchanged; this class applies no range check.
        super(value);
    }

    @Override
    public String getKey() {
        return "speakerLoudness";
    }
}
