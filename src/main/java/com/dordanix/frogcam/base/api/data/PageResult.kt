/*
 * One page of a list response, whose items field may hold any type T.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PageResult<T>(
        @SerializedName("max")
        val maxItems: Int,
        @SerializedName("items")
        var items: T,
        @SerializedName("lastKey")
        var lastKey: String?,
        @SerializedName("totalCount")
        var totalCount: Int = 0,
        @SerializedName("nextLastKey")
        var nextLastKey: String?
) : Serializable
