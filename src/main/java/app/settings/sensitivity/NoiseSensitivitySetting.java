/*
 * List item for noise detection sensitivity that gives the inherited RangeItemFragment its title
 * and description from string resources and a fixed option label.
 */
package app.settings.sensitivity;

import app.drawable.StringResources;
import settings.option.RangeItemFragment;

public class NoiseSensitivitySetting extends RangeItemFragment {

    @Override
    protected String getDescription() {

        return getString(StringResources.devicesettings_noise_detection_sensitivity_description);
    }

    @Override
    protected String getTitle() {

        return getString(StringResources.devicesettings_noise_detection_sensitivity_title);
    }

    @Override
    protected String getOptionLabel() {

        return "Noise Detection Sensitivity";
    }
}
