/*
 * JSON body for social login that carries only the provider token.
 */
package app.retrofit.social

import com.google.gson.annotations.SerializedName

data class RetrofitSocialLoginUserBody(
        @SerializedName("token")
        val token: String
)
