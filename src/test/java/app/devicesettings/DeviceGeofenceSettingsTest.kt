package app.devicesettings

import com.dordanix.frogcam.location.geofence.AppGeofence
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceGeofenceSettingsTest {

    @Test
    fun aRegisteredGeofenceKeepsItsActionsUntilUnregistered() {
        val context = RuntimeEnvironment.getApplication()
        DeviceGeofenceSettings("cam-1", 52.5, 13.4, 200f, true, false, "Hall").register(context)
        DeviceGeofenceSettings("cam-2", 48.1, 11.6, 500f, false, true, null).register(context)

        val loaded = DeviceGeofenceSettings.load(context, "cam-1") as DeviceGeofenceSettings
        assertTrue(loaded.isRecordingEnabled)
        assertFalse(loaded.isNotificationsEnabled)
        assertEquals("Hall", loaded.displayName)
        assertEquals(52.5, loaded.latitude, 0.0)
        assertEquals(200f, loaded.radius)
        assertEquals("cam-1", loaded.geofence.requestId)
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT, loaded.transitionTypes)
        assertEquals(setOf("cam-1", "cam-2"), AppGeofence.load(context).map { it.id }.toSet())

        AppGeofence.unregister(context, "cam-1")
        assertNull(DeviceGeofenceSettings.load(context, "cam-1"))
        assertFalse(AppGeofence.getPreferences(context).contains(AppGeofence.key("cam-1", "action_recording_enabled")))
        assertTrue((DeviceGeofenceSettings.load(context, "cam-2") as DeviceGeofenceSettings).isNotificationsEnabled)
    }
}
