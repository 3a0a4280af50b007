/*
 * Lists chat providers. Gson reads only the exact string ZenDesk, and other values give null.
 */
package com.dordanix.frogcam.base.api.data.config

import com.google.gson.annotations.SerializedName

enum class ChatType {
    @SerializedName("ZenDesk")
    ZENDESK
}
