package com.evvoto.apis.retrofit.entities.user

import app.arch.binding.campaign.UtmParameters
import com.google.gson.annotations.SerializedName

data class RetrofitCreateUserOrigin(
        @SerializedName("campaign")
        val campaignOptions: UtmParameters?,
        @SerializedName("newCustomer")
        val newCustomer: Boolean,
        @SerializedName("partner")
        val partner: String,
        @SerializedName("platform")
        val platform: String
)
