/*
 * Wire model for one mobile endpoint. createdAt is parsed into a Date by the converter, so the
 * accepted date format depends on that converter's settings.
 */
package app.network.snooze

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class RetrofitMobileEndpoint(
        @SerializedName("uuid")
        val uuid: String,
        @SerializedName("applicationName")
        val applicationName: String,
        @SerializedName("createdAt")
        val createdAt: Date,
        @SerializedName("name")
        val name: String

) : Serializable
