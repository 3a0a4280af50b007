/*
 * Integer setting for the image sharpness level, stored and read under the imageSharpness key.
 */
package app.settings.levels;

import app.model.setting.IntSetting;

/** Image sharpness level. */
public class ImageSharpnessSetting extends IntSetting {

    public ImageSharpnessSetting(int value) {
        super(value);
    }

    @Override
    public String getKey() {
        return "imageSharpness";
    }
}
