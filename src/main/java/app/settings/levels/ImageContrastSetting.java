/*
 * Integer setting for the image contrast level, stored and read under the imageContrast key.
 */
package app.settings.levels;

import app.model.setting.IntSetting;

/** Image contrast level. */
public class ImageContrastSetting extends IntSetting {

    public ImageContrastSetting(int value) {
        super(value);
    }

    @Override
    public String getKey() {
        return "imageContrast";
    }
}
