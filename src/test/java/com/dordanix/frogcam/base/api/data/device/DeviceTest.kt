package com.dordanix.frogcam.base.api.data.device

import app.device.streams.DeviceRegistration
import com.dordanix.frogcam.device.model.DeviceComparator
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceTest {

    private fun device(json: String) = Gson().fromJson(json, Device::class.java)

    @Test
    fun readsStateAndLicenceFromTheBackendAnswer() {
        val device = device("""{"uuid":"d1","displayName":"Hall","cameraType":"IPCam","status":"Publishing",
            "licenseStatus":"Active","owned":true,"configuration":{"cameraState":"On"},"scheduleEnabled":true}""")
        assertEquals("Hall", device.displayName)
        assertEquals(CameraType.IPCAM, device.cameraType)
        assertTrue(device.isOnline)
        assertTrue(device.isManageable)
        assertTrue(device.canEditSettings())
        assertEquals(true, device.scheduleEnabled)

        val blocked = device("""{"uuid":"d2","status":"Offline","licenseStatus":"Blocked","owned":true}""")
        assertFalse(blocked.isOnline)
        assertFalse(blocked.isManageable)
        assertFalse(blocked.canEditSettings())

        val shared = device("""{"uuid":"d1","licenseStatus":"Active","owned":false}""")
        assertFalse(shared.isManageable)
        assertFalse(shared.isRemovable)
        assertTrue(shared.isSameDevice(device))
    }

    @Test
    fun listsOnlineFirstAndDevicesToActivateLast() {
        val toActivate = device("""{"uuid":"a","status":"Online","cameraType":"IPCam","licenseStatus":"NeedsActivation"}""")
        val active = device("""{"uuid":"b","status":"Online","cameraType":"IPCam","licenseStatus":"Active"}""")
        val offline = device("""{"uuid":"c","status":"Offline","cameraType":"IPCam","licenseStatus":"Active"}""")
        val sorted = listOf(offline, toActivate, active).sortedWith(DeviceComparator())
        assertEquals(listOf("b", "a", "c"), sorted.map { it.uuid })
    }

    @Test
    fun registryRegistersOnceUntilCleared() {
        var registrations = 0
        Device.registry.setRegistration(object : DeviceRegistration {
            override fun register(): Single<Device> = Single.fromCallable { registrations++; Device("phone$registrations", "Phone") }
        })
        val loaded = mutableListOf<Device>()
        val callback = object : Device.Callback {
            override fun onDeviceLoaded(device: Device) { loaded.add(device) }
            override fun onDeviceFailed(throwable: Throwable) = throw throwable
        }
        Device.registry.clear()
        Device.registry.register(callback)
        Device.registry.register(callback)
        assertEquals(1, registrations)
        assertSame(loaded[0], loaded[1])

        Device.registry.clear()
        Device.registry.register(callback)
        assertEquals(2, registrations)
        assertEquals("phone2", loaded[2].uuid)
    }

    @Test
    fun aSecondCallerWhileTheRegistrationRunsGetsTheSameDevice() {
        val answer = SingleSubject.create<Device>()
        var registrations = 0
        Device.registry.setRegistration(object : DeviceRegistration {
            override fun register(): Single<Device> { registrations++; return answer }
        })
        val loaded = mutableListOf<Device>()
        val callback = object : Device.Callback {
            override fun onDeviceLoaded(device: Device) { loaded.add(device) }
            override fun onDeviceFailed(throwable: Throwable) = throw throwable
        }
        Device.registry.clear()
        Device.registry.register(callback)
        Device.registry.register(callback) // the recorder asks again before the backend answered
        answer.onSuccess(Device("phone", "Phone"))
        assertEquals(1, registrations)
        assertEquals(listOf("phone", "phone"), loaded.map { it.uuid })
        Device.registry.clear()
    }
}
