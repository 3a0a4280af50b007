/*
 * Gson shape of a failure body: a key giving the failure reason, plus an optional message,
 * per-field errors and multi-factor details.
 */
package app.mapping.failure

import com.google.gson.annotations.SerializedName

data class RetrofitCloudFailure(
    @SerializedName("key") val failureReason: String,
    @SerializedName("message") val message: String? = null,
    @SerializedName("fieldErrors") val fieldErrors: FieldErrorList? = null,
    @SerializedName("mfa_token") val mfaToken: String? = null,
    @SerializedName("mfa_phone_number") val phoneNumber: String? = null
)
