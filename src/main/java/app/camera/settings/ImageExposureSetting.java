/*
 * Holds a scene exposure setting with the choices AUTO, NIGHT and INDOOR. The constructor maps an
 * API ExposureMode to a SceneMode, and getApiImageExposure maps the selected value back. In either
 * direction, unlisted values become AUTO.
 */
package app.camera.settings;

import app.drawable.StringResources;
import app.model.setting.EnumSetting;
import com.dordanix.frogcam.base.api.data.device.configuration.ExposureMode;

public class ImageExposureSetting extends EnumSetting {

    /**
     * Choice order, which optionLabelIds repeats because it is built from getLabelResId at class
     * initialization.
     */
    private static final Enum[] options = new Enum[] {
            SceneMode.AUTO,
            SceneMode.NIGHT,
            SceneMode.INDOOR
    };
    private static final int[] optionLabelIds = new int[] {
            getLabelResId(SceneMode.AUTO),
            getLabelResId(SceneMode.NIGHT),
            getLabelResId(SceneMode.INDOOR)
    };

    public ImageExposureSetting(ExposureMode exposureMode) {
        super(toImageExposure(exposureMode));
    }

    /**
     * A null mode throws NullPointerException at the switch; any API mode other than the three
     * listed becomes AUTO.
     */
    protected static SceneMode toImageExposure(ExposureMode exposureMode) {
        switch (exposureMode) {
            case AUTO:
                return SceneMode.AUTO;
            case NIGHT:
                return SceneMode.NIGHT;
            case INDOOR:
                return SceneMode.INDOOR;
            default:
                return SceneMode.AUTO;
        }
    }

    public static int getLabelResId(SceneMode sceneMode) {
        switch (sceneMode) {
            case AUTO:
                return StringResources.devicesettings_image_exposure_option_auto;
            case NIGHT:
                return StringResources.devicesettings_image_exposure_option_night;
            case INDOOR:
                return StringResources.devicesettings_image_exposure_option_indoor;
            default:
                return StringResources.devicesettings_image_exposure_option_auto;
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

    public ExposureMode getApiImageExposure() {
        return toApiImageExposure(getSelectedImageExposure());
    }

    /**
     * Casts the base value, which the constructor always sets to a SceneMode.
     */
    public SceneMode getSelectedImageExposure() {
        return (SceneMode) getValue();
    }

    /**
     * Inverse of toImageExposure, so AUTO, NIGHT and INDOOR round-trip unchanged; a null scene
     * mode throws NullPointerException.
     */
    public static ExposureMode toApiImageExposure(SceneMode sceneMode) {
        switch (sceneMode) {
            case AUTO:
                return ExposureMode.AUTO;
            case NIGHT:
                return ExposureMode.NIGHT;
            case INDOOR:
                return ExposureMode.INDOOR;
            default:
                return ExposureMode.AUTO;
        }
    }

    @Override
    public String getKey() {
        return "imageExposure";
    }
}
