/*
 * Wire MFA types. SerializedName pins the JSON string written for each constant.
 */
package app.mfa

import com.google.gson.annotations.SerializedName

internal enum class MfaType {
    @SerializedName("NONE") NONE,
    @SerializedName("SMS") SMS
}
