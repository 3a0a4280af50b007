package device.settings.flag;

import app.model.setting.BooleanSetting;

/**
 * Boolean flag. Its dotted key places it under the "geofence." prefix that GeofenceGroup also
 * uses.
 */
public class GeofenceActionRecordingSetting extends BooleanSetting {
    /**
     * Create an boolean setting
     *
     * @param enabled default value
     */
    public GeofenceActionRecordingSetting(boolean enabled) {
        super(enabled);
    }

    @Override
    public String getKey() {
        return "geofence.actionRecordingEnabled";
    }
}
