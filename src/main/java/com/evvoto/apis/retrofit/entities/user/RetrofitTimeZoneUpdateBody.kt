package com.evvoto.apis.retrofit.entities.user

import com.google.gson.annotations.SerializedName

data class RetrofitTimeZoneUpdateBody(
        @SerializedName("timezone")
        val timeZone: String
)
