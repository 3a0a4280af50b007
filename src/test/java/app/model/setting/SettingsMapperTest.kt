package app.model.setting

import app.settings.text.DisplayNameSetting
import com.dordanix.frogcam.base.api.data.device.Device
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsMapperTest {

    private val gson = Gson()

    @Test
    fun aDeviceConfigurationSurvivesTheSettingsRoundTrip() {
        val device = gson.fromJson("""{"uuid":"d1","displayName":"Hall","scheduleEnabled":true,
            "configuration":{"cameraState":"On","nightVisionMode":"Auto","streamQuality":"High","audioEnabled":true,
            "motionDetectionEnabled":false,"imageBrightness":40,"micSensitivity":3},
            "timeSchedules":[{"days":["MONDAY","TUESDAY","WEDNESDAY","THURSDAY","FRIDAY"],"from":{"hour":8,"minute":0},"to":{"hour":18,"minute":30}}]}""",
            Device::class.java)
        val mapper = SettingsMapper()
        val settings = mapper.toSettingsMap(device)
        assertFalse(mapper.hasChanges(settings))

        val copy = Device("d1", null)
        mapper.applyToSettings(settings, copy)
        assertEquals(gson.toJsonTree(device.configuration), gson.toJsonTree(copy.configuration))
        assertEquals(device.timeSchedules, copy.timeSchedules)
        assertEquals("Hall", copy.displayName)
        assertEquals(true, copy.scheduleEnabled)

        (settings["displayName"] as DisplayNameSetting).setValue("Garden")
        assertTrue(mapper.hasChanges(settings))
        mapper.applyToSettings(settings, copy)
        assertEquals("Garden", copy.displayName)
        assertEquals("Hall", device.displayName)
    }
}
