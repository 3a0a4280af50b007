/*
 * Lists license status values, each mapped by Gson to its JSON string; for example,
 * NEEDS_ACTIVATION reads and writes as NeedsActivation.
 */
package com.dordanix.frogcam.base.api.data.device

import com.google.gson.annotations.SerializedName

enum class LicenseStatus {
    @SerializedName("Active")
    ACTIVE,
    @SerializedName("Inactive")
    INACTIVE,
    @SerializedName("Terminated")
    TERMINATED,
    @SerializedName("Broken")
    BROKEN,
    @SerializedName("Blocked")
    BLOCKED,
    @SerializedName("NeedsActivation")
    NEEDS_ACTIVATION
}
