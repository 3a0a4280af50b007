/*
 * Declares the social register and login endpoints; Retrofit fills the {type} segment from
 * RetrofitSocialApiType's toString label.
 */
package app.retrofit.social

import com.evvoto.apis.retrofit.entities.user.RetrofitUser
import api.retrofit.usertoken.OAuthTokenResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface RetrofitSocialApi {
    /**
     * Registration answers with the newly created user record.
     */
    @POST("videocloud/v1/social/{type}/register")
    fun register(@Path("type") userType: RetrofitSocialApiType,
                 @Body userInfo: RetrofitSocialCreateUserBody): Single<RetrofitUser>

    /**
     * Login answers with an OAuth token response, not a user.
     */
    @POST("videocloud/v1/social/{type}/login")
    fun login(@Path("type") userType: RetrofitSocialApiType,
              @Body userCredentials: RetrofitSocialLoginUserBody): Single<OAuthTokenResponse>
}
