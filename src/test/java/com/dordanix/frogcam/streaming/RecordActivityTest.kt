package com.dordanix.frogcam.streaming

import android.Manifest
import android.hardware.Camera
import app.drawable.FrogCamApplication
import app.features.auth.GetUserTokenUseCase
import com.dordanix.frogcam.base.network.ApiFactory
import com.dordanix.frogcam.base.network.TokenType
import com.dordanix.frogcam.base.service.DeviceService
import com.dordanix.frogcam.device.DevicesActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** This phone as a camera (J10): the drawer's Record entry registers the phone as a new camera of the user. */
@RunWith(RobolectricTestRunner::class)
class RecordActivityTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun theRecorderRegistersThisPhoneAsACamera() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo()) // the phone has a camera, and the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        host.backend.addUser("rick@example.com", "Secret123")
        host.backend.acceptLegalDocuments("rick@example.com")
        val token = KoinJavaComponent.get(GetUserTokenUseCase::class.java).login("rick@example.com", "Secret123", "device").blockingGet()
        FrogCamApplication.getSecureTokenStore().saveUserToken(token).blockingAwait()
        host.launch()
        host.until(DevicesActivity::class.java)
        host.menu("Record")
        println(Start.Host.describe(host.until(RecordActivity::class.java)))
        val devices = ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService::class.java).getDevicesOverview().blockingGet().devices
        assertEquals(listOf(android.os.Build.MODEL), devices.map { it.displayName })
    }
}
