package com.dordanix.frogcam.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.drawable.ViewIds
import app.menu.MenuEntry
import com.dordanix.frogcam.base.list.ListItem
import com.dordanix.frogcam.base.network.ApiFactory
import com.dordanix.frogcam.base.network.TokenType
import com.dordanix.frogcam.base.service.SignInService
import com.dordanix.frogcam.deviceconnection.DeviceConnectionActivity
import com.dordanix.frogcam.startup.StartupActivity
import com.zendesk.sdk.support.SupportActivity
import com.dordanix.frogcam.streaming.RecordActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiInfo

/** The camera jobs: connect an IP camera, the camera list, device settings, geofence. */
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
        assertTrue(video.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString!!.startsWith(host.backend.baseUrl() + "web/video?"))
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
        val location = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true) // location is on
        host.act("click=device_cell_settings_button_container")
        val screen = row(host.settle(), "Geofence")
        assertTrue(Start.Host.describe(screen).contains("ToggleButton #list_item_switch \"OFF\" [ ]"))
        host.act("click=list_item_switch") // turned on, it waits for Play Services' location
        assertTrue(Start.Host.describe(screen).contains("TextView #list_item_text \"Geofence enabled\"\n            ToggleButton #list_item_switch \"ON\" [x]"))
    }
}
