package com.evvoto.apis.retrofit.entities.user

import com.google.gson.annotations.SerializedName

data class RetrofitCreateUserBody(
        @SerializedName("email")
        val email: String,
        @SerializedName("password")
        val password: String,
        @SerializedName("countryCode")
        val countryCode: String,
        @SerializedName("language")
        val language: String,
        @SerializedName("timezone")
        val timeZone: String,
        @SerializedName("origin")
        val origin: RetrofitCreateUserOrigin?
)
