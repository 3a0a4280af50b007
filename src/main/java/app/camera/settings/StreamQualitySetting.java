/*
 * Exposes a camera's stream quality as an enum setting with three SensitivityLevel values,
 * converting from the API's StreamQuality in the constructor and back in getApiQuality. The option
 * and title arrays are parallel, so index i of getOptionIds labels index i of getOptions.
 */
package app.camera.settings;

import app.drawable.StringResources;
import app.model.setting.EnumSetting;
import com.dordanix.frogcam.base.api.data.device.configuration.StreamQuality;

/**
 * Quality of the Playback streaming from ip camera.
 */
public class StreamQualitySetting extends EnumSetting {

    /**
     * Kept in the same LOW, MEDIUM, HIGH order as titleResIds; both arrays are built once when the
     * class loads.
     */
    private static final Enum[] qualityLevels = { SensitivityLevel.LOW, SensitivityLevel.MEDIUM, SensitivityLevel.HIGH };
    private static final int[] titleResIds = {
            getTitleResId(SensitivityLevel.LOW), getTitleResId(SensitivityLevel.MEDIUM), getTitleResId(SensitivityLevel.HIGH)};

    public StreamQualitySetting(StreamQuality value) {
        super(fromApiQuality(value));
    }

    public static SensitivityLevel fromApiQuality(StreamQuality streamQuality) {
        // Any value other than LOW or HIGH falls back to MEDIUM; a null argument throws
        // NullPointerException at the switch.
        switch (streamQuality) {
            case LOW:
                return SensitivityLevel.LOW;

            case HIGH:
                return SensitivityLevel.HIGH;

            case MEDIUM:
            default:
                return SensitivityLevel.MEDIUM;
        }
    }

    public static StreamQuality toApiQuality(SensitivityLevel sensitivityLevel) {
        // Inverse of fromApiQuality with the same MEDIUM fallback, so LOW, MEDIUM and HIGH
        // round-trip unchanged.
        switch (sensitivityLevel) {
            case LOW:
                return StreamQuality.LOW;

            case HIGH:
                return StreamQuality.HIGH;

            case MEDIUM:
            default:
                return StreamQuality.MEDIUM;
        }
    }

    @Override
    // Returns the supported quality levels.
    public Enum[] getOptions() {
        return qualityLevels;
    }

    @Override
    // Returns list of titles
    public int[] getOptionIds() {
        return titleResIds;
    }

    public StreamQuality getApiQuality() {
        // Maps the level currently stored in the setting back to the API enum.
        return toApiQuality(getQualityLevel());
    }

    public SensitivityLevel getQualityLevel() {
        // The cast holds only while SensitivityLevel values are stored, as the constructor does.
        return (SensitivityLevel) getValue();
    }

    public static int getTitleResId(SensitivityLevel value) {
        int titleResId;
        switch (value) {
            case LOW:
                titleResId = StringResources.devicesettings_stream_quality_option_low;
                break;
            case HIGH:
                titleResId = StringResources.devicesettings_stream_quality_option_high;
                break;
            case MEDIUM:
            default:
                titleResId = StringResources.devicesettings_stream_quality_option_medium;
                break;
        }
        return titleResId;
    }

    @Override
    public String getKey() {
        return "streamQuality";
    }
}
