package app.settings.geofence;

import app.model.setting.NumberSetting;

/**
 * Latitude of the geofence center.
 */
public class GeofenceLatitudeSetting extends NumberSetting {

    public GeofenceLatitudeSetting(double value) {
        super(value);
    }

    // Sets the latitude of the geofence center, marking the setting changed if the value differs.
    public void setLatitude(double latitudeValue) {
        // Exact comparison, so any difference marks a change. An equal value never clears changed.
        // NaN always counts as changed.
        if (latitudeValue != getLatitude()) {
            changed = true;
        }
        setValue(new Double(latitudeValue));
    }

    // Returns the Latitude value of the geofence center.
    public double getLatitude() {
        return getNumberValue().doubleValue();
    }

    @Override
    public String getKey() {
        return "geofence.latitude";
    }
}
