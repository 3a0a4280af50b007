package com.dordanix.frogcam.device

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import app.devicesettings.DeviceGeofenceSettings
import app.drawable.ViewIds
import app.menu.MenuEntry
import app.prinotor.DeviceSummary
import com.dordanix.frogcam.base.UserSession
import com.dordanix.frogcam.base.api.data.device.configuration.CameraState
import com.dordanix.frogcam.base.list.ListItem
import com.dordanix.frogcam.base.network.ApiFactory
import com.dordanix.frogcam.base.network.TokenType
import com.dordanix.frogcam.base.service.BillingService
import com.dordanix.frogcam.base.service.DeviceService
import com.dordanix.frogcam.base.service.SignInService
import com.dordanix.frogcam.deviceconnection.DeviceConnectionActivity
import com.dordanix.frogcam.device.poll.DeviceTask
import com.dordanix.frogcam.device.poll.Scheduler
import com.dordanix.frogcam.location.geofence.AppGeofence
import com.dordanix.frogcam.startup.StartupActivity
import com.dordanix.frogcam.streaming.RecordActivity
import com.zendesk.sdk.support.SupportActivity
import frogcam.PlayServicesDevice
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

/** The camera jobs: connect an IP camera, the camera list, device settings, recording schedule, geofence, subscription assignment. */
@RunWith(RobolectricTestRunner::class)
class CamerasTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    private fun signedIn(): Activity {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.RECEIVE_BOOT_COMPLETED)
        host.signedIn("cam@example.com")
        var screen = host.launch()
        repeat(10) { if (screen is StartupActivity) screen = host.settle() } // its checks may pause longer than settle waits
        return screen
    }

    /** Clicks the drawer's menu entry with this title. */
    private fun menu(activity: Activity, title: String): Activity {
        val list = activity.findViewById<ListView>(ViewIds.menu_list)
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuEntry).let { e -> e.title == title && !e.isHeader } }
        list.performItemClick(null, position, 0)
        return host.settle()
    }

    @Test
    fun connectAnIpCamera() {
        val devices = signedIn()
        val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
        val info = ShadowWifiInfo.newInstance()
        Shadows.shadowOf(info).setFrequency(2412) // the phone is on a 2.4 GHz network
        Shadows.shadowOf(wifi).setConnectionInfo(info)
        menu(devices, "Connect camera")
        host.act("click=button_action")
        host.act("type=input_ssid:HomeNet")
        host.act("type=input_pwd:short")
        assertTrue(Start.Host.describe(host.act("click=button_action")).contains("must be 8 to 63 characters long")) // refused
        ShadowDialog.getLatestDialog().dismiss()
        join()
        host.act("type=input_display_name:Garden")
        host.act("click=button_action_add_another")
        host.act("click=button_action")
        join() // without a name: the backend names it
        val screen = host.act("click=button_action_overview")
        assertTrue(screen is DevicesActivity)
        assertTrue(Start.Host.describe(screen).contains("#device_display_name \"Garden\"")) // named on the backend
        assertTrue(Start.Host.describe(screen).contains("#device_display_name \"Camera 2\""))
    }

    /** On the network screen: the camera joins the phone's network and signs in. */
    private fun join() {
        host.act("type=input_ssid:HomeNet")
        host.act("type=input_pwd:wifi-pass")
        host.act("click=button_action") // the SmartLink stand-in sends the network, the app polls the sign-in
        host.backend.connectCamera(DeviceConnectionActivity.buildDeviceKey("wifi-pass", "HomeNet")) // the camera joins
        var screen = host.settle()
        repeat(20) { if (screen.findViewById<View>(ViewIds.input_display_name) == null) screen = host.settle() }
    }

    @Test
    fun noCamerasShowTheInstructions() {
        val devices = signedIn()
        assertTrue(Start.Host.describe(devices).contains("\"Set up your first camera\""))
        fun click(id: Int): Intent {
            devices.findViewById<View>(id).performClick()
            return Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        val video = click(ViewIds.instruction_video) // in another app, through a chooser
        assertEquals("Open the video with", video.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals(host.backend.baseUrl() + "web/video", video.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        assertEquals(SupportActivity::class.java.name, click(ViewIds.instruction_help_button).component!!.className) // the Zendesk help centre
        assertEquals(RecordActivity::class.java.name, click(ViewIds.instruction_use_button).component!!.className)
    }

    /** A signed-in user whose IP camera "Hall" joined through the device sign-in. */
    private fun withCamera(): Activity {
        signedIn()
        ApiFactory(TokenType.USER_TOKEN).createApi(SignInService::class.java).signInDevice("wifi-token", "Hall").blockingGet()
        host.backend.connectCamera("wifi-token")
        return host.launch()
    }

    /** Clicks the row of the device settings list with this title. */
    private fun row(activity: Activity, title: String): Activity {
        val list = activity.findViewById<ListView>(ViewIds.devicesettings_list)
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? ListItem)?.title == title }
        list.performItemClick(null, position, 0)
        return host.settle()
    }

    @Test
    fun cameraList() {
        val screen = withCamera()
        assertTrue(screen is DevicesActivity)
        assertEquals("Hall", screen.findViewById<TextView>(ViewIds.device_display_name).text.toString())
        assertEquals("Offline", screen.findViewById<TextView>(ViewIds.status_view).text.toString()) // it never pinged
    }

    @Test
    fun deviceSettingsRemoveTheCamera() {
        withCamera()
        val settings = host.act("click=device_cell_settings_button_container")
        assertTrue(settings.findViewById<ListView>(ViewIds.devicesettings_list).adapter.count > 1) // the setting rows, loaded from the backend
        assertTrue(Start.Host.describe(settings).contains("TextView #list_item_title \"Recording schedule\"")) // with their titles
        host.act("click=devicesettings_remove_device_button")
        val screen = host.act("click=positiveButton")
        assertEquals(null, screen.findViewById<View>(ViewIds.device_display_name)) // deleted on the backend, gone from the list
    }

    @Test
    fun renameTheCamera() {
        withCamera()
        val list = host.until(DevicesActivity::class.java)
        host.act("click=device_cell_settings_button_container")
        assertSame(list, host.act("back")) // nothing changed: back to the list, which stays open
        host.act("click=device_cell_settings_button_container")
        row(host.current(), "Device details").findViewById<View>(ViewIds.list_item_edit_text).requestFocus() // tapped
        host.act("type=list_item_edit_text:Porch")
        host.act("back")
        val screen = host.act("back") // saved on the backend
        assertEquals("Porch", screen.findViewById<TextView>(ViewIds.device_display_name).text.toString())
    }

    @Test
    fun geofenceSettings() {
        withCamera()
        val app = RuntimeEnvironment.getApplication()
        Shadows.shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true) // location is on
        PlayServicesDevice.moveTo(48.1374, 11.5755) // the phone is at home
        host.act("click=device_cell_settings_button_container")
        val screen = row(host.settle(), "Geofence")
        assertTrue(Start.Host.describe(screen).contains("ToggleButton #list_item_switch \"OFF\" [ ]"))
        host.act("click=list_item_switch") // turned on, it takes Play services' location
        assertTrue(Start.Host.describe(screen).contains("TextView #list_item_text \"Geofence enabled\"\n            ToggleButton #list_item_switch \"ON\" [x]"))
        host.act("back") // leaving the geofence screen registers it
        val fence = DeviceGeofenceSettings.load(app, AppGeofence.load(app).single().id) as DeviceGeofenceSettings
        assertEquals(48.1374, fence.latitude, 1e-9)
        assertTrue(fence.isRecordingEnabled && fence.isNotificationsEnabled && fence.displayName == "Hall")
        val devices = ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService::class.java)
        assertEquals(CameraState.OFF, devices.getDevice(fence.id).blockingGet().configuration!!.cameraState) // registered at home: entered
        assertEquals(false, devices.getNotificationConfiguration(fence.id).blockingGet().enabled)
        PlayServicesDevice.moveTo(48.2, 11.7) // leaving home arms the camera
        host.settle()
        assertEquals(CameraState.ON, devices.getDevice(fence.id).blockingGet().configuration!!.cameraState)
        assertEquals(true, devices.getNotificationConfiguration(fence.id).blockingGet().enabled)
    }

    /** The titles of the rows of the settings list on the screen. */
    private fun titles(activity: Activity): List<String?> {
        val adapter = activity.findViewById<ListView>(ViewIds.devicesettings_list).adapter
        return (0 until adapter.count).map { (adapter.getItem(it) as? ListItem)?.title }
    }

    @Test
    fun recordingSchedule() {
        val uuid = withCamera().let { UserSession.getInstance().devices.single().uuid }
        host.act("click=device_cell_settings_button_container")
        val screen = row(host.settle(), "Recording schedule")
        assertFalse(titles(screen).contains("Add schedule"))
        host.act("click=list_item_switch") // "Use schedule"
        assertEquals(2, titles(screen).count { it == "Add schedule" }) // weekdays and weekend
        row(screen, "Add schedule") // the weekdays'
        row(screen, "From")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as TimePicker).hour = 22
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.act("click=devicesettings_create_schedule_button") // 22:00 to 23:00 on weekdays
        host.act("back")
        host.act("back") // leaving the settings saves the device
        val device = ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService::class.java).getDevice(uuid).blockingGet()
        assertEquals(true, device.scheduleEnabled)
        val schedule = device.timeSchedules.single()
        assertEquals(listOf(22, 0, 23, 0), listOf(schedule.from.hour, schedule.from.minute, schedule.to.hour, schedule.to.minute))
        assertEquals(5, schedule.days.size)
    }

    @Test
    fun assignASubscription() {
        signedIn()
        host.backend.addDevice("cam@example.com", "Hall")
        host.backend.addDevice("cam@example.com", "Garage")
        val subscription = host.backend.addSubscription("cam@example.com", "Cloud 30")
        host.launch()
        val cameras = host.until(DevicesActivity::class.java).findViewById<ListView>(ViewIds.device_list)
        repeat(10) { if ((0 until cameras.count).none { cameras.adapter.getItem(it) is DeviceSummary }) host.settle() } // the account loads
        cameras.setSelection(cameras.count - 1) // scrolled to its end
        host.await("subscription_cell_content_button")
        host.act("click=subscription_cell_content_button") // the account's subscription row
        host.clickItem("subscription_assignment_list", "Garage")
        host.act("click=subscription_assign_camera_button")
        val assigned = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Cloud 30 is now assigned to Garage.", Shadows.shadowOf(assigned).message)
        assigned.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.settle()
        val billing = ApiFactory(TokenType.USER_TOKEN).createApi(BillingService::class.java)
        assertEquals(listOf("Hall"), billing.acceptSubscription(subscription).blockingGet().map { it.displayName }) // Garage has it
        assertTrue((0 until cameras.count).none { cameras.adapter.getItem(it) is DeviceSummary }) // no longer offered
    }

    @Test
    fun aCancelledPollStopsTicking() {
        val ticks = mutableListOf<Long>()
        val task = DeviceTask(null)
        val scheduler = Scheduler(100, 40, task, object : Scheduler.Callback {
            override fun onTick(elapsedMillis: Long, task: DeviceTask) { ticks.add(elapsedMillis) }
            override fun onReady(task: DeviceTask) { ticks.add(-1) }
        })
        scheduler.start()
        scheduler.cancel() // the list starts loading the camera itself
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf<Long>(), ticks)
    }
}
