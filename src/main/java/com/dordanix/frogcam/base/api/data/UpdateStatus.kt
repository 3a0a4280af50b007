/*
 * AppVersionCheck counts both UPDATE_AVAILABLE and UPDATE_MANDATORY as an available update.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class UpdateStatus
{
    @SerializedName("OK") OK,
    @SerializedName("UpdateAvailable") UPDATE_AVAILABLE,
    @SerializedName("UpdateMandatory") UPDATE_MANDATORY
}
