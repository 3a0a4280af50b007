/*
 * Retrofit endpoints that sign in a device from a wifiToken and a device name, and that query a
 * sign-in device's status by uuid; both parse the response as SignInDevice.
 */
package com.dordanix.frogcam.base.service

import io.reactivex.Single
import com.dordanix.frogcam.base.api.data.SignInDevice
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SignInService {

    @GET("videocloud/v1/user/signInDeviceStatus")
    fun getSignInDeviceStatus(
        @Query("uuid")
        uuid: String
    ): Single<SignInDevice>

    @POST("videocloud/v1/user/signInDevice")
    fun signInDevice(
        @Query("wifiToken")
        wifiToken: String,
        @Query("deviceName")
        deviceName: String,
    ): Single<SignInDevice>

}
