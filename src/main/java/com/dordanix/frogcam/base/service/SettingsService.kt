/*
 * Retrofit endpoints for app-wide settings: timezones, localized configuration and an app version
 * check, each returned as an RxJava Single.
 */
package com.dordanix.frogcam.base.service

import io.reactivex.Single
import com.dordanix.frogcam.base.api.data.AppVersionCheck
import com.dordanix.frogcam.base.api.data.Timezones
import com.dordanix.frogcam.base.api.data.config.AppConfiguration
import retrofit2.http.GET
import retrofit2.http.Query

interface SettingsService {

    /**
     * This path has no leading slash, so it is appended to the base URL, unlike the two calls
     * below.
     */
    @GET("videocloud/v1/users/timzones")
    fun getTimezones(): Single<Timezones>

    @GET("/videocloud/v1/configuration")
    fun getConfiguration(
        @Query("lang") lang: String,
        @Query("country") country: String): Single<AppConfiguration>

    @GET("/videocloud/v1/admin/appversion")
    fun getAppVersion(@Query("type") type: String, @Query("version") version: String): Single<AppVersionCheck>

}
