/*
 * Retrofit declaration of the mobile endpoint calls. List, create, update and delete live under
 * videocloud/v1/user/mobileEndpoints, with an endpoint uuid filling the path where one is needed.
 * Pause uses a separate notification path.
 */
package app.network.snooze

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitNotificationApi {

    @GET("videocloud/v1/user/mobileEndpoints")
    fun getMobileEndpoints(): Single<RetrofitMobileEndpoints>

    /**
     * The uuid fills the {endpointUuid} segment, while device name and token go as query
     * parameters even though this is a PUT.
     */
    @PUT("videocloud/v1/user/mobileEndpoints/{endpointUuid}")
    fun updateMobileEndpoint(
            @Path("endpointUuid") endpointUuid: String,
            @Query("deviceName") deviceName : String,
            @Query("deviceToken") deviceToken: String
    ): Single<RetrofitMobileEndpoint>

    @DELETE("videocloud/v1/user/mobileEndpoints/{endpointUuid}")
    fun deleteMobileEndpoint(@Path("endpointUuid") endpointUuid: String): Completable

    /**
     * Creation also passes its values as query parameters, and the response is the stored endpoint
     * with its server-assigned uuid and createdAt.
     */
    @POST("videocloud/v1/user/mobileEndpoints")
    fun createMobileEndpoint(
            @Query("applicationName") applicationName: String,
            @Query("deviceName") deviceName : String,
            @Query("deviceToken") deviceToken: String
    ): Single<RetrofitMobileEndpoint>

    /**
     * The only call here with a body. The payload carries both uuids and the pause hours.
     */
    @POST("notification/v1/mobileendpoint/pause")
    fun pauseMobileEndpoint(@Body payload: SnoozeMobileEndpointPayload): Completable

}
