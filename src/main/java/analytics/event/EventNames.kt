/*
 * Turns app enums into the short strings that analytics events carry. Each `when` covers every
 * constant with no `else`, so a new enum constant will not compile until it gets a value here.
 */
package analytics.event

import app.auth.social.SocialApiType
import app.config.environment.BuildEnvironment
import app.device.api.DeviceKind

fun SocialApiType.eventName(): String {
    return when (this) {
        SocialApiType.GOOGLE -> "google"
        SocialApiType.FACEBOOK -> "facebook"
    }
}

fun DeviceKind.eventValue(): String {
    return when (this) {
        // For example, a HARDWARE device is reported as "HW".
        DeviceKind.HARDWARE -> "HW"
        DeviceKind.NON_HARDWARE -> "NHW"
        DeviceKind.NON_HARDWARE_2 -> "NHW2"
    }
}

fun BuildEnvironment.eventValue(): String {
    return when (this) {
        BuildEnvironment.DEV -> "dev"
        BuildEnvironment.STG -> "stg"
        BuildEnvironment.PROD -> "prod"
    }
}
