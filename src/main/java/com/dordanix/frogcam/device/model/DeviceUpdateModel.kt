/*
 * Sends device updates to the server and, on success, stores the returned device in the user
 * session. Both public methods build an UpdateDeviceBody through one private helper, which leaves
 * any field not given as null in the body. The returned Single does nothing until it is
 * subscribed, and the session is only changed when the call succeeds.
 */
package com.dordanix.frogcam.device.model

import com.dordanix.frogcam.base.UserSession
import com.dordanix.frogcam.base.api.DeviceApi
import com.dordanix.frogcam.base.api.data.device.Device
import com.dordanix.frogcam.base.api.data.device.UpdateDeviceBody
import com.dordanix.frogcam.base.api.data.device.configuration.DeviceConfiguration
import com.dordanix.frogcam.base.api.data.weekday.TimeScheduleList
import com.dordanix.frogcam.base.network.ApiFactory
import com.dordanix.frogcam.base.network.TokenType
import io.reactivex.Single
import io.reactivex.functions.Consumer

class DeviceUpdateModel(private val api: DeviceApi, private val globals: UserSession) {

    /**
     * Default wiring uses a user-token API and the shared session instance.
     */
    constructor() : this(ApiFactory(TokenType.USER_TOKEN).createApi<DeviceApi>(DeviceApi::class.java), UserSession.getInstance())

    fun updateDevice(device: Device, autoConfirm: Boolean): Single<Device> {
        return updateDevice(device.uuid, autoConfirm, device.displayName, device.scheduleEnabled, device.timeSchedules, device.configuration)
    }

    fun updateDeviceConfiguration(deviceUuid: String, configuration: DeviceConfiguration, autoConfirm: Boolean): Single<Device> {
        // Only the configuration is set; name, schedule flag and schedules stay null.
        return updateDevice(deviceUuid, autoConfirm, configuration = configuration)
    }

    private fun updateDevice(deviceUuid: String, autoConfirm: Boolean = false, displayName: String? = null,
                             scheduleEnabled: Boolean? = null, timeSchedules: TimeScheduleList? = null, configuration: DeviceConfiguration? = null): Single<Device> {
        val updateDevice = UpdateDeviceBody(configuration, displayName, scheduleEnabled, timeSchedules)
        return api.updateDevice(deviceUuid, autoConfirm, updateDevice)
                .doOnSuccess(Consumer<Device> { globals.replaceDevice(it) })
    }
}
