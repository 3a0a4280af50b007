/*
 * JSON body for verifyMfa. The code travels under key code1, the same name disableMfa uses as a
 * query parameter.
 */
package app.mfa

import com.google.gson.annotations.SerializedName

internal data class RetrofitVerifyMfaBody(
    @SerializedName("code1")
    val code1: String,
    @SerializedName("mfaType")
    val mfaType: MfaType
)
