/*
 * Holds a three-way night vision setting. The constructor converts an API NightVisionMode into a
 * RecordMode, and getApiNightVisionMode converts the selected value back through
 * toApiNightVisionMode. Both conversions default to AUTO for values they do not list.
 */
package app.camera.settings;

import app.drawable.StringResources;
import app.model.setting.EnumSetting;
import com.dordanix.frogcam.base.api.data.device.configuration.NightVisionMode;

public class NightVisionModeSetting extends EnumSetting {

    /**
     * Choice order, which optionLabelIds repeats by calling getLabelResId for each entry at class
     * initialization.
     */
    private static final Enum[] options = new Enum[] {
            RecordMode.AUTO,
            RecordMode.ON,
            RecordMode.OFF
    };
    private static final int[] optionLabelIds = new int[] {
            getLabelResId(RecordMode.AUTO),
            getLabelResId(RecordMode.ON),
            getLabelResId(RecordMode.OFF)
    };

    public NightVisionModeSetting(NightVisionMode nightVisionMode) {
        super(toNightVisionMode(nightVisionMode));
    }

    /**
     * A null mode throws NullPointerException at the switch; any API mode other than AUTO, ON or
     * OFF becomes AUTO.
     */
    protected static RecordMode toNightVisionMode(NightVisionMode nightVisionMode) {
        switch (nightVisionMode) {
            case AUTO:
                return RecordMode.AUTO;
            case ON:
                return RecordMode.ON;
            case OFF:
                return RecordMode.OFF;
            default:
                return RecordMode.AUTO;
        }
    }

    public static int getLabelResId(RecordMode recordMode) {
        switch (recordMode) {
            case AUTO:
                return StringResources.devicesettings_night_vision_mode_option_auto;
            case ON:
                return StringResources.devicesettings_night_vision_mode_option_on;
            case OFF:
                return StringResources.devicesettings_night_vision_mode_option_off;
            default:
                return StringResources.devicesettings_night_vision_mode_option_auto;
        }
    }

    /**
     * Inverse of toNightVisionMode, so AUTO, ON and OFF come back unchanged after a round trip.
     */
    public static NightVisionMode toApiNightVisionMode(RecordMode recordMode) {
        switch (recordMode) {
            case AUTO:
                return NightVisionMode.AUTO;
            case ON:
                return NightVisionMode.ON;
            case OFF:
                return NightVisionMode.OFF;
            default:
                return NightVisionMode.AUTO;
        }
    }

    @Override
    public Enum[] getOptions() {
        return options;
    }

    @Override
    public int[] getOptionIds() {
        return optionLabelIds;
    }

    public NightVisionMode getApiNightVisionMode() {
        return toApiNightVisionMode(getSelectedNightVisionMode());
    }

    /**
     * Casts the base value, which the constructor always sets to a RecordMode.
     */
    public RecordMode getSelectedNightVisionMode() {
        return (RecordMode) getValue();
    }

    @Override
    public String getKey() {
        return "nightVisionMode";
    }
}
