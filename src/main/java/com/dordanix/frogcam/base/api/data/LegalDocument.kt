/*
 * Gson-mapped acceptance state of one legal document: whether its latest version is accepted, plus
 * both version strings.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LegalDocument(
        @SerializedName("acceptedLatest")
        val acceptedLatest: Boolean,
        @SerializedName("acceptedVersion")
        val acceptedVersion: String,
        @SerializedName("latestVersion")
        val latestVersion: String
) : Serializable
