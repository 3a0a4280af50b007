/*
 * Declares the four POST endpoints under videocloud/v1/user that MfaRepositoryImpl calls. Retrofit
 * generates the implementation, sending bodies through its configured converter and disableMfa's
 * code as a query parameter.
 */
package app.mfa

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

internal interface MfaRetrofitApi {

    @POST("videocloud/v1/user/verifyMfa")
    fun verifyMfa(@Body body: RetrofitVerifyMfaBody): Single<Boolean>

    @POST("videocloud/v1/user/disableMfa")
    fun disableMfa(@Query("code1") code: String): Single<Boolean>

    @POST("videocloud/v1/user/sendSMSForMFA")
    fun sendSmsForMfa(): Completable

    @POST("videocloud/v1/user/enableMfa")
    fun enableMfa(@Body body: RetrofitEnableMfaBody): Completable

}
