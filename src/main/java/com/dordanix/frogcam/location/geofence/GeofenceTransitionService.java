package com.dordanix.frogcam.location.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import app.devicesettings.DeviceGeofenceSettings;
import com.dordanix.frogcam.base.service.DeviceService;
import com.dordanix.frogcam.base.api.data.device.UpdateDeviceBody;
import com.dordanix.frogcam.base.api.data.device.configuration.CameraState;
import com.dordanix.frogcam.base.api.data.device.configuration.DeviceConfiguration;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Started by Play Services when the phone enters or leaves a registered geofence (the id is the camera's uuid):
 * leaving home turns the geofence's actions (recording, notifications) on, coming home turns them off.
 */
public class GeofenceTransitionService extends IntentService {

    public GeofenceTransitionService() {
        super("GeofenceTransitionService");
    }

    /** Whether the actions are to be on after this transition, or null for a transition that changes nothing. */
    public static Boolean actionsOnAfter(int transition) {
        if (transition == com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT) {
            return true;
        }
        if (transition == com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER) {
            return false;
        }
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            return;
        }
        Boolean on = actionsOnAfter(event.getGeofenceTransition());
        if (on == null) {
            return;
        }
        DeviceService deviceService = new ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService.class);
        for (com.google.android.gms.location.Geofence fence : event.getTriggeringGeofences()) {
            DeviceGeofenceSettings settings = (DeviceGeofenceSettings) DeviceGeofenceSettings.load(this, fence.getRequestId());
            if (settings == null) {
                continue;
            }
            String uuid = settings.getId();
            try {
                if (settings.isRecordingEnabled()) {
                    DeviceConfiguration configuration = new DeviceConfiguration();
                    configuration.setCameraState(on ? CameraState.ON : CameraState.OFF);
                    deviceService.updateDevice(uuid, true, new UpdateDeviceBody(configuration, null, null, null)).blockingGet();
                }
                if (settings.isNotificationsEnabled()) {
                    com.dordanix.frogcam.base.api.data.device.notification.NotificationConfiguration notifications =
                            deviceService.getNotificationConfiguration(uuid).blockingGet();
                    notifications.setEnabled(on);
                    deviceService.updateNotificationConfiguration(uuid, notifications).blockingGet();
                }
            } catch (RuntimeException e) {
                Log.w(GeofenceTransitionService.class.getSimpleName(), "Geofence action failed for " + uuid, e);
            }
        }
    }
}
