package app.settings.geofence;

import app.model.setting.NumberSetting;

/**
 * Longitude of the geofence center.
 */
public class GeofenceLongitudeSetting extends NumberSetting {

    public GeofenceLongitudeSetting(double value) {
        super(value);
    }

    // Sets the Longitude of the geofence center, marking the setting changed if the value differs.
    public void setLongitude(double longitudeValue) {
        // Exact comparison, so any difference marks a change. An equal value never clears changed.
        // NaN always counts as changed.
        if (longitudeValue != getLongitude()) {
            changed = true;
        }
        setValue(new Double(longitudeValue));
    }

    // Returns the Longitude value of the geofence center.
    public double getLongitude() {
        return getNumberValue().doubleValue();
    }


    @Override
    public String getKey() {
        return "geofence.longitude";
    }
}
