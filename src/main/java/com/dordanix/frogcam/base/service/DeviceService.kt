/*
 * Retrofit endpoints to read, create, update, ping and delete a user's devices and to manage their
 * events, notification settings and file uploads. Calls that have a result return an RxJava Single
 * of the parsed body, and the rest return a Completable. Paths that start with a slash resolve
 * from the host root and drop any path in the base URL; the others are appended to it.
 */
package com.dordanix.frogcam.base.service

import io.reactivex.Single
import io.reactivex.Completable
import com.dordanix.frogcam.base.api.data.Events
import com.dordanix.frogcam.base.api.data.PageResult
import com.dordanix.frogcam.base.api.data.DevicesOverview
import com.dordanix.frogcam.base.api.data.device.CreateDeviceBody
import com.dordanix.frogcam.base.api.data.device.Device
import com.dordanix.frogcam.base.api.data.device.DeviceStatus
import com.dordanix.frogcam.base.api.data.device.UpdateDeviceBody
import com.dordanix.frogcam.base.api.data.device.notification.NotificationConfiguration
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface DeviceService {

    @GET("/videocloud/v1/user/devices/overview")
    fun getDevicesOverview(): Single<DevicesOverview>

    @GET("/videocloud/v1/user/devices/{deviceUuid}")
    fun getDevice(
        @Path("deviceUuid") deviceUuid: String
    ): Single<Device>

    @POST("/videocloud/v1/user/devices")
    fun createDevice(
        @Body body: CreateDeviceBody
    ): Single<Device>

    /**
     * The device UUID is the only input, and the response body is parsed as a single Boolean.
     */
    @POST("videocloud/v1/user/devices/{deviceUuid}/ping")
    fun pingDevice(
        @Path("deviceUuid") deviceUuid: String,
    ): Single<Boolean>

    @GET("videocloud/v1/user/devices/{deviceUuid}/notificationConfiguration")
    fun getNotificationConfiguration(
      @Path("deviceUuid") deviceUuid: String
    ): Single<NotificationConfiguration>

    /**
     * start, end and max are sent as query parameters, and the response is one PageResult of
     * Events.
     */
    @GET("videocloud/v1/user/devices/{deviceUuid}/events")
    fun getDeviceEvents(
        @Path("deviceUuid") deviceUuid: String,
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("max") max: Int
    ): Single<PageResult<Events>>

    /**
     * Targets the same resource as getNotificationConfiguration, but the path variable is named
     * uuid. The whole configuration is sent as the body, and the response is parsed into a new
     * NotificationConfiguration.
     */
    @PUT("videocloud/v1/user/devices/{uuid}/notificationConfiguration")
    fun updateNotificationConfiguration(
        @Path("uuid") uuid: String,
        @Body body: NotificationConfiguration
    ) : Single<NotificationConfiguration>

    /**
     * autoConfirm is sent as a query flag together with the body; confirmConfigurationChange takes
     * a version to confirm in a separate call.
     */
    @PUT("/videocloud/v1/user/devices/{deviceUuid}")
    fun updateDevice(
        @Path("deviceUuid") deviceUuid: String,
        @Query("autoConfirm") autoConfirm: Boolean,
        @Body body: UpdateDeviceBody
    ) : Single<Device>

    @POST("videocloud/v1/user/devices/{deviceUuid}/confirmConfigurationChange")
    fun confirmConfigurationChange(
      @Path("deviceUuid") deviceUuid: String,
      @Query("version") version: Int,
    ) : Completable

    @Multipart
    @POST
    fun uploadFiles(
        @Url url: String,
        @Part file1: MultipartBody.Part,
        @Part file2: MultipartBody.Part,
    ) : Completable

    @DELETE("/videocloud/v1/user/devices/{deviceUuid}")
    fun deleteDevice(
        @Path("deviceUuid") deviceUuid: String
    ): Completable

    @GET("videocloud/v1/user/devices/{deviceUuid}/operatingStatus")
    fun getOperatingStatus(
        @Path("deviceUuid") deviceUuid: String
    ): Single<DeviceStatus>
}
