/*
 * Extends the base geofence with per-device flags for triggering recording and notifications, plus
 * a display name, and persists them in the same SharedPreferences as the base fields. load first
 * reads the base geofence and, only if one exists, reads the extra keys and rebuilds a full
 * instance. save writes the base fields and then the extra keys, using the same key naming that
 * load reads.
 */
package app.devicesettings;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordanix.frogcam.location.geofence.Geofence;

/**
 * Manages the per device geofence settings.
 */
public class DeviceGeofenceSettings extends Geofence {
  private boolean recordingEnabled = false;
  private boolean notificationsEnabled = false;
  private String displayName = null;

  public DeviceGeofenceSettings(
      String id,
      double latitude,
      double longitude,
      float radius,
      boolean triggerRecording,
      boolean triggerNotifications,
      String displayName) {

    super(id, latitude, longitude, radius, -1L, 3);
    this.recordingEnabled = triggerRecording;
    this.notificationsEnabled = triggerNotifications;
    this.displayName = displayName;
  }

  /**
   * Returns null when no base geofence is stored for the id; missing extra keys fall back to
   * false, false and null.
   */
  public static Geofence load(Context c, String id) {
    Geofence result = null;

    Geofence baseGeofence = Geofence.load(c, id);
    if (baseGeofence != null) {
      SharedPreferences preferences = Geofence.getPreferences(c);
      boolean recordingEnabled =
          preferences.getBoolean(Geofence.key(id, "action_recording_enabled"), false);
      boolean notificationsEnabled =
          preferences.getBoolean(Geofence.key(id, "action_notifications_enabled"), false);
      String displayName =
          preferences.getString(Geofence.key(id, "display_name"), null);

      result =
          new DeviceGeofenceSettings(
              id,
              baseGeofence.getLatitude(),
              baseGeofence.getLongitude(),
              baseGeofence.getRadius(),
              recordingEnabled,
              notificationsEnabled,
              displayName);
    }

    return result;
  }

  @Override
  protected void save(SharedPreferences.Editor editor) {
    // The base fields are written first; the three extra keys share the same editor and the
    // Geofence.key naming that load reads back.
    super.save(editor);

    editor.putBoolean(Geofence.key(this.getId(), "action_recording_enabled"), recordingEnabled);
    editor.putBoolean(Geofence.key(this.getId(), "action_notifications_enabled"), notificationsEnabled);
    editor.putString(Geofence.key(this.getId(), "display_name"), displayName);
  }

  public boolean isNotificationsEnabled() {
    return notificationsEnabled;
  }

  public boolean isRecordingEnabled() {
    return recordingEnabled;
  }

  public String getDisplayName() {
    return displayName;
  }
}
