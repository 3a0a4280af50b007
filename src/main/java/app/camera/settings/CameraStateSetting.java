/*
 * Holds an on/off camera-state setting. The constructor maps an API CameraState to a PowerState,
 * getApiCameraState maps the selected value back, and the options and their label ids are fixed
 * static tables.
 */
package app.camera.settings;

import app.drawable.StringResources;
import app.model.setting.EnumSetting;
import com.dordanix.frogcam.base.api.data.device.configuration.CameraState;

public class CameraStateSetting extends EnumSetting {

    private static final Enum[] options = new Enum[] {
            PowerState.OFF,
            PowerState.ON
    };
    private static final int[] optionLabelIds = new int[] {
            getLabelResId(PowerState.OFF),
            getLabelResId(PowerState.ON)
    };

    public CameraStateSetting(CameraState state) {
        super(toPowerState(state));
    }

    /**
     * Only ON maps to ON. OFF and any other value fall through to OFF, and a null state throws
     * NullPointerException at the switch.
     */
    public static PowerState toPowerState(CameraState state) {
        switch (state) {
            case ON:
                return PowerState.ON;
            case OFF:
            default:
                return PowerState.OFF;
        }
    }

    public static int getLabelResId(PowerState state) {
        switch (state) {
            case ON:
                return StringResources.devicesettings_camera_state_option_on;
            case OFF:
                return StringResources.devicesettings_camera_state_option_off;
            default:
                return StringResources.devicesettings_camera_state_option_off;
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

    public CameraState getApiCameraState() {
        return toApiCameraState(getSelectedCameraState());
    }

    /**
     * Casts the base value, which the constructor always sets to a PowerState.
     */
    public PowerState getSelectedCameraState() {
        return (PowerState) getValue();
    }

    /**
     * Mirrors toPowerState, so converting ON or OFF in and back out returns the original value.
     */
    protected static CameraState toApiCameraState(PowerState state) {
        switch (state) {
            case ON:
                return CameraState.ON;
            case OFF:
            default:
                return CameraState.OFF;
        }
    }

    @Override
    public String getKey() {
        return "cameraState";
    }
}
