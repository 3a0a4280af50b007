/*
 * Holds a three-way flash setting with the choices AUTO, ON and OFF. The constructor converts an
 * API FlashLedMode into a FlashMode, and getApiFlashLedMode converts the selected value back. Both
 * directions fall back to AUTO for unlisted values.
 */
package app.camera.settings;

import app.drawable.StringResources;
import app.model.setting.EnumSetting;
import com.dordanix.frogcam.base.api.data.device.configuration.FlashLedMode;

public class FlashLedModeSetting extends EnumSetting {

    /**
     * This order sets the order of optionLabelIds, which calls getLabelResId for each entry in
     * turn.
     */
    private static final Enum[] options = new Enum[] {
            FlashMode.AUTO,
            FlashMode.ON,
            FlashMode.OFF
    };
    private static final int[] optionLabelIds = new int[] {
            getLabelResId(FlashMode.AUTO),
            getLabelResId(FlashMode.ON),
            getLabelResId(FlashMode.OFF)
    };

    public FlashLedModeSetting(FlashLedMode flashLedMode) {
        super(toFlashLedMode(flashLedMode));
    }

    /**
     * A null mode throws NullPointerException at the switch; any API mode that is not listed
     * becomes AUTO.
     */
    protected static FlashMode toFlashLedMode(FlashLedMode flashLedMode) {
        switch (flashLedMode) {
            case AUTO:
                return FlashMode.AUTO;
            case ON:
                return FlashMode.ON;
            case OFF:
                return FlashMode.OFF;
            default:
                return FlashMode.AUTO;
        }
    }

    public static int getLabelResId(FlashMode flashLedMode) {
        switch (flashLedMode) {
            case AUTO:
                return StringResources.devicesettings_flash_led_mode_option_auto;
            case ON:
                return StringResources.devicesettings_flash_led_mode_option_on;
            case OFF:
                return StringResources.devicesettings_flash_led_mode_option_off;
            default:
                return StringResources.devicesettings_flash_led_mode_option_auto;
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

    public FlashLedMode getApiFlashLedMode() {
        return toApiFlashLedMode(getSelectedFlashLedMode());
    }

    /**
     * Casts the base value, which the constructor always sets to a FlashMode.
     */
    public FlashMode getSelectedFlashLedMode() {
        return (FlashMode) getValue();
    }

    /**
     * Inverse of toFlashLedMode for the three listed modes, so AUTO, ON and OFF round-trip
     * unchanged; a null mode throws NullPointerException.
     */
    public static FlashLedMode toApiFlashLedMode(FlashMode flashMode) {
        switch (flashMode) {
            case AUTO:
                return FlashLedMode.AUTO;
            case ON:
                return FlashLedMode.ON;
            case OFF:
                return FlashLedMode.OFF;
            default:
                return FlashLedMode.AUTO;
        }
    }

    @Override
    public String getKey() {
        return "flashLedMode";
    }
}
