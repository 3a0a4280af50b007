/*
 * Names the assignment outcomes as Gson enum constants. The JSON must match the @SerializedName
 * text, not the constant name.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName

enum class AssignmentState
{
    @SerializedName("Pending") PENDING,
    @SerializedName("Expired") EXPIRED,
    @SerializedName("Assigned") ASSIGNED,
    @SerializedName("AssignedToOtherAccount") ASSIGNED_TO_OTHER_ACCOUNT,
    @SerializedName("ProductNotAllowed") PRODUCT_NOT_ALLOWED
}
