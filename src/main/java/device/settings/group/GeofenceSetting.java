/*
 * Geofence area made of a location and a radius, built from stored device geofence settings. It
 * counts as edited when either part changes, and it passes change resets to both.
 */
package device.settings.group;

import app.camera.settings.GeofenceRadiusSetting;
import app.devicesettings.DeviceGeofenceSettings;
import app.model.setting.AbstractBooleanSetting;

public class GeofenceSetting extends AbstractBooleanSetting {
    private GeofenceLocation location = null;
    private GeofenceRadiusSetting radius = null;

    public GeofenceSetting(DeviceGeofenceSettings setting){
        super(null);

        location = new GeofenceLocation(setting.getLatitude(), setting.getLongitude());
        radius = new GeofenceRadiusSetting(setting.getRadius());
        // Selects the radius option derived from the stored radius, truncated to int; the next
        // line clears the flag so this initial selection is not reported as an edit.
        radius.setSelected(GeofenceRadiusSetting.toGeofenceRadius((int)setting.getRadius()));
        radius.setChanged(false);
    }

    @Override
    public void setChanged(boolean changed) {
        this.changed = changed;
        location.setChanged(changed);
        radius.setChanged(changed);
    }

    @Override
    public boolean isEnabled(){
        // Consider geofence active, if either location OR (!) radius has changed
        return (location.isChanged() || radius.isChanged());
    }

    public GeofenceLocation getLocation() {
        return location;
    }

    public GeofenceRadiusSetting getRadius() {
        return radius;
    }

    @Override
    public String getKey() {
        return "geofence.geofence";
    }
}
