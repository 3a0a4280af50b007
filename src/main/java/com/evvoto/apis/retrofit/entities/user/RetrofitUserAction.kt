package com.evvoto.apis.retrofit.entities.user

import com.google.gson.annotations.SerializedName

data class RetrofitUserAction(
        @SerializedName("action")
        val action: String
)
