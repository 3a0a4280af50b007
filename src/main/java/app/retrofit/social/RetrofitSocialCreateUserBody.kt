/*
 * JSON request body for social registration, with Gson writing each field under its SerializedName
 * key.
 */
package app.retrofit.social

import com.evvoto.apis.retrofit.entities.user.RetrofitCreateUserOrigin
import com.google.gson.annotations.SerializedName

/**
 * By default Gson leaves a null origin out of the JSON entirely.
 */
data class RetrofitSocialCreateUserBody(
        @SerializedName("language")
        val language: String,
        @SerializedName("origin")
        val origin: RetrofitCreateUserOrigin?,
        @SerializedName("timezone")
        val timeZone: String,
        @SerializedName("token")
        val token: String
)
