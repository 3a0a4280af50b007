/*
 * Holds the result of a version check and works out whether an update is offered or forced. An
 * offered update becomes required once validUntil has passed.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class AppVersionCheck(
    @SerializedName("result") val result: UpdateStatus,
    @SerializedName("validUntil") val validUntil: Date?
):
    Serializable
{
    val isUpdateAvailable: Boolean
        get()
        {
            return result == UpdateStatus.UPDATE_AVAILABLE || result == UpdateStatus.UPDATE_MANDATORY
        }

    // Without a validUntil date the check never expires
    val isExpired: Boolean
        get()
        {
            return validUntil?.let {it <= Date()} ?: false
        }

    val isUpdateRequired: Boolean
        get()
        {
            // For example, UPDATE_AVAILABLE with a validUntil of yesterday is required, but with a
            // null validUntil it is not.
            return result == UpdateStatus.UPDATE_MANDATORY || (isUpdateAvailable && isExpired)
        }
}
