package app.retrofit.social

import api.retrofit.user.RetrofitCreateUserOrigin
import com.google.gson.annotations.SerializedName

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
