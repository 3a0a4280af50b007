/*
 * Retrofit declaration of the client-credentials token request, emitting one response per
 * subscription.
 */
package api.retrofit.usertoken

import io.reactivex.Single
import retrofit2.http.POST

interface ClientTokenService {

    @POST("videocloud/oauth/token?grant_type=client_credentials&scope=Standard")
    fun requestClientToken(): Single<ClientTokenResponse>
}
