/*
 * Lists the admin states an artifact can have, each bound to its capitalized JSON string for Gson.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class ArtifactAdminState {
    @SerializedName("Undefined")
    UNDEFINED,
    @SerializedName("Active")
    ACTIVE,
    @SerializedName("Inactive")
    INACTIVE,
    @SerializedName("Terminated")
    TERMINATED
}
