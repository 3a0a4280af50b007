/*
 * Declares three grant-type variants of the same OAuth token POST: password login, refresh token
 * and multi-factor code. Each sends form-encoded fields and yields an OAuthTokenResponse as a
 * Single.
 */
package api.retrofit.usertoken

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface OAuthService {

    @FormUrlEncoded
    @POST("videocloud/oauth/token?grant_type=refresh_token")
    fun requestTokenByRefresh(@Field("refresh_token") refreshToken: String): Single<OAuthTokenResponse>

    @FormUrlEncoded
    @POST("videocloud/oauth/token?grant_type=mfa")
    fun requestTokenByMfa(@Field("mfa_token") mfaToken: String, @Field("mfa_code") mfaCode: String): Single<OAuthTokenResponse>

    /**
     * The scope is fixed in the query string, while the credentials and the device value travel in
     * the form body.
     */
    @FormUrlEncoded
    @POST("videocloud/oauth/token?grant_type=password&scope=Standard")
    fun requestTokenByPassword(@Field("username") username: String, @Field("password") password: String, @Field("device") device: String): Single<OAuthTokenResponse>
}
