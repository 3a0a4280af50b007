/*
 * JSON body for enableMfa, carrying the MFA type under mfaType and the phone number under
 * mobileNumber.
 */
package app.mfa

import com.google.gson.annotations.SerializedName

internal data class RetrofitEnableMfaBody(
    @SerializedName("mfaType")
    val mfaType: MfaType,
    @SerializedName("mobileNumber")
    val mobileNumber: String
)
