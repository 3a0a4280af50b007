/*
 * Pairs latitude and longitude child settings for a geofence centre; change flags are set on both
 * together, and an edit to either counts as an edit of the location.
 */
package device.settings.group;

import android.location.Location;

import app.model.setting.AbstractBooleanSetting;
import app.settings.geofence.GeofenceLatitudeSetting;
import app.settings.geofence.GeofenceLongitudeSetting;

/**
 * ModelSetting wrapping lat/lon
 *
 */
public class GeofenceLocation extends AbstractBooleanSetting {
    private GeofenceLatitudeSetting latitude = null;
    private GeofenceLongitudeSetting longitude = null;

    public GeofenceLocation(Location location){
        // The Location must be non-null; only its latitude and longitude are taken into new child
        // settings.
        this(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void setChanged(boolean changed) {
        // Keeps its own flag and both coordinates' flags in step.
        this.changed = changed;
        latitude.setChanged(changed);
        longitude.setChanged(changed);
    }

    @Override
    public boolean isEnabled(){
        return (latitude.isChanged() || longitude.isChanged());
    }

    public GeofenceLatitudeSetting getLatitude() {
        return latitude;
    }

    public GeofenceLongitudeSetting getLongitude() {
        return longitude;
    }

    public void applyState(boolean state){
    }

    public GeofenceLocation(double lat, double lon) {
        // No own value is stored; the coordinates live only in the two children.
        super(null);
        latitude = new GeofenceLatitudeSetting(lat);
        longitude = new GeofenceLongitudeSetting(lon);
    }

    @Override
    public String getKey() {
        return "geofence.location";
    }
}
