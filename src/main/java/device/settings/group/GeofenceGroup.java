/*
 * Groups a geofence area with two action flags, notifications and recording, for one device. The
 * constructor loads the stored geofence settings for the device name or falls back to defaults. It
 * then clears every change flag, so editing starts from a clean state. Change resets cascade
 * downward through setChanged, and isEnabled reports whether any child was edited, while isActive
 * and getSummary read the two action flags.
 */
package device.settings.group;

import android.content.Context;

import app.camera.settings.DetectionRange;
import app.camera.settings.GeofenceRadiusSetting;
import app.devicesettings.DeviceGeofenceSettings;
import app.drawable.StringResources;
import app.model.setting.AbstractBooleanSetting;
import device.settings.flag.GeofenceActionNotificationsSetting;
import device.settings.flag.GeofenceActionRecordingSetting;

/**
 * ModelSetting wrapping the geofence (geofence object (location & radius) and actions
 *
 */
public class GeofenceGroup extends AbstractBooleanSetting {
    private GeofenceSetting geofence = null;
    private GeofenceActionNotificationsSetting notificationsEnabled = null;
    private GeofenceActionRecordingSetting recordingEnabled = null;

    public GeofenceGroup(Context context, String deviceName){
        // The group holds no value of its own; all state lives in the three child settings.
        super(null);

        notificationsEnabled = new GeofenceActionNotificationsSetting(false);
        recordingEnabled = new GeofenceActionRecordingSetting(false);


        // A null result means nothing is stored for this device, which selects the default branch.
        DeviceGeofenceSettings setting = (DeviceGeofenceSettings) DeviceGeofenceSettings.load(context, deviceName);
        if(setting != null) {
            geofence = new GeofenceSetting(setting);
            geofence.getLocation().applyState(true);
            notificationsEnabled.setValue(setting.isNotificationsEnabled());
            recordingEnabled.setValue(setting.isRecordingEnabled());
        }
        else {
            // Defaults use fixed coordinates, the radius for the TWO_HUNDRED_METERS range and both
            // actions off, so isActive starts false.
            DeviceGeofenceSettings deviceSetting = new DeviceGeofenceSettings(deviceName, 52.5167, 13.3833, GeofenceRadiusSetting.getRadiusMeters(DetectionRange.TWO_HUNDRED_METERS), false, false, null);
            geofence = new GeofenceSetting(deviceSetting);
            geofence.getLocation().applyState(false);

            notificationsEnabled.setValue(false);
            recordingEnabled.setValue(false);
        }
        // Must run after the children are filled in, so change flags raised while loading are
        // cleared and the group reads as unedited.
        setChanged(false);
    }

    public String getSummary(Context context) {
        // With both actions on, the summary is the notifications label, a comma and a space, then
        // the recording label; otherwise one label or the off text.
        if(notificationsEnabled.getValue() && recordingEnabled.getValue()){
            return String.format("%s, %s", context.getString(StringResources.devicesettings_geofence_group_row_notifications), context.getString(StringResources.devicesettings_geofence_group_row_recording));
        }
        else if(notificationsEnabled.getValue()){
            return context.getString(StringResources.devicesettings_geofence_group_row_notifications);
        }
        else if(recordingEnabled.getValue()){
            return context.getString(StringResources.devicesettings_geofence_group_row_recording);
        }

        return context.getString(StringResources.devicesettings_geofence_group_row_off);
    }

    @Override
    public boolean isEnabled(){
        // Reports pending edits rather than on/off state: true when any child setting has been
        // changed.
        return (geofence.isChanged() || notificationsEnabled.isChanged() || recordingEnabled.isChanged());
    }

    @Override
    public String getKey() {
        return "geofence.geofence";
    }

    public GeofenceSetting getGeofence() {
        return geofence;
    }

    public GeofenceActionNotificationsSetting getNotifications() {
        return notificationsEnabled;
    }

    public GeofenceActionRecordingSetting getRecording() {
        return recordingEnabled;
    }

    public boolean isActive(){
        // Depends on whether a geofence action has been selected, not on whether a geofence has been set
        return notificationsEnabled.getValue() || recordingEnabled.getValue();
    }

    @Override
    public void setChanged(boolean changed) {
        // Resets propagate down, so clearing here also clears the location and radius under the
        // geofence.
        this.changed = changed;
        geofence.setChanged(changed);
        notificationsEnabled.setChanged(changed);
        recordingEnabled.setChanged(changed);
    }
}
