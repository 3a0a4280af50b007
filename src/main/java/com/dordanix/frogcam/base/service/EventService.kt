/*
 * Retrofit endpoints for live stream URLs, events, user clips, preview URLs and streams of a
 * user's devices. Each call returns an RxJava Single of the parsed body, except deleteUserClip,
 * which returns a Completable. No path here starts with a slash, so every path is appended to the
 * base URL path.
 */
package com.dordanix.frogcam.base.service

import io.reactivex.Single
import io.reactivex.Completable
import com.dordanix.frogcam.base.api.data.Artifacts
import com.dordanix.frogcam.base.api.data.Event
import com.dordanix.frogcam.base.api.data.Events
import com.dordanix.frogcam.base.api.data.PageResult
import com.dordanix.frogcam.base.api.data.ReportEventBody
import com.dordanix.frogcam.base.api.data.Stream
import app.stream.StreamUrls
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EventService {

    @GET("videocloud/v1/user/devices/{deviceUuid}/playUrl")
    fun getPlayUrl(@Path("deviceUuid") deviceUuid: String): Single<StreamUrls>

    @GET("videocloud/v1/user/devices/{deviceUuid}/publishAudioUrl")
    fun getPublishAudioUrl(
        @Path("deviceUuid") deviceUuid: String
    ): Single<StreamUrls>

    @GET("videocloud/v1/user/devices/{deviceUuid}/playAudioUrl")
    fun getPlayAudioUrl(
        @Path("deviceUuid") deviceUuid: String
    ): Single<StreamUrls>

    @POST("videocloud/v1/user/devices/{deviceUuid}/events")
    fun addEvent(@Path("deviceUuid") deviceUuid: String, @Body body: ReportEventBody): Single<Event>

    /**
     * artifact=true is fixed in the path, and Retrofit appends the query parameters after it.
     * Retrofit leaves any null parameter out of the URL, so each filter is optional.
     */
    @GET("videocloud/v1/user/events?artifact=true")
    fun getEvents(
        @Query("startKey") startKey: String?, @Query("max") max: Int?,
        @Query("types") types: String?, @Query("devices") devices: String?,
        @Query("start") startDate: Long?
    ): Single<PageResult<Events>>

    /**
     * Paged like getEvents, but it returns Artifacts and takes playUrlProtocol in place of a start
     * date; null parameters are again left out.
     */
    @GET("videocloud/v1/user/userClips")
    fun getUserClips(
        @Query("startKey") startKey: String?, @Query("max") max: Int?,
        @Query("types") types: String?, @Query("devices") devices: String?,
        @Query("playUrlProtocol") playUrlProtocol: String?
    ): Single<PageResult<Artifacts>>

    /**
     * Both query values are optional strings, and the response body is read as a plain
     * string-to-string map.
     */
    @GET("videocloud/v1/user/devices/previewUrl")
    fun getPreviewUrls(
        @Query("devices") devices: String?,
        @Query("utcOffset") utcOffset: String?
    ): Single<Map<String, String>>

    @GET("videocloud/v1/user/streams/{streamUuid}")
    fun getStream(@Path("streamUuid") streamUuid: String): Single<Stream>

    @DELETE("videocloud/v1/user/userClips/{uuid}")
    fun deleteUserClip(@Path("uuid") uuid: String): Completable
}
