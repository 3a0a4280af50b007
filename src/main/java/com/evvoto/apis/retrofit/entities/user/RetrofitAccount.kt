package com.evvoto.apis.retrofit.entities.user

import app.user.Address
import com.google.gson.annotations.SerializedName

data class RetrofitAccount(
        @SerializedName("user")
        val user: RetrofitUser,
        @SerializedName("newsletter")
        val newsletter: Boolean,
        @SerializedName("invoiceAddress")
        val invoiceAddress: Address?
)
