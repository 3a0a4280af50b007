/*
 * Integer setting for a camera's image brightness level, stored and read under the imageBrightness
 * key.
 */
package app.settings.levels;

import app.model.setting.IntSetting;

/** Camera's image brightness level. */
public class ImageBrightnessSetting extends IntSetting {

    public ImageBrightnessSetting(int value) {
        super(value);
    }

    @Override
    public String getKey() {
        return "imageBrightness";
    }
}
