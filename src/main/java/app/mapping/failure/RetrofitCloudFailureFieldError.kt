/*
 * Wire form of one validation error: which field, and why.
 */
package app.mapping.failure

import com.google.gson.annotations.SerializedName

data class RetrofitCloudFailureFieldError(
    @SerializedName("field") val field: String,
    @SerializedName("message") val message: String
)
