package com.dordanix.frogcam.base.api

import com.dordanix.frogcam.base.api.data.device.Device
import com.dordanix.frogcam.base.api.data.device.UpdateDeviceBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface DeviceApi {

    @PUT("/videocloud/v1/user/devices/{deviceUuid}")
    fun updateDevice(
        @Path("deviceUuid") deviceUuid: String,
        @Query("autoConfirm") autoConfirm: Boolean,
        @Body body: UpdateDeviceBody
    ): Single<Device>
}
