package com.evvoto.apis.retrofit.entities.user

import app.verification.MfaType
import com.google.gson.annotations.SerializedName

data class RetrofitUser(
        @SerializedName("uuid")
        val uuid: String,
        @SerializedName("email")
        val email: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("countryCode")
        val countryCode: String,
        @SerializedName("language")
        val language: String,
        @SerializedName("timezone")
        val timeZone: String?,
        @SerializedName("mfaType")
        val mfaType: MfaType?,
        @SerializedName("mfaPhoneNumber")
        val mfaPhoneNumber: String?
)
