/*
 * Integer setting for the image saturation level, stored and read under the imageSaturation key.
 */
package app.settings.levels;

import app.model.setting.IntSetting;

/** Image saturation level. */
public class ImageSaturationSetting extends IntSetting {

    public ImageSaturationSetting(int value) {
        super(value);
    }

    @Override
    public String getKey() {
        return "imageSaturation";
    }
}
