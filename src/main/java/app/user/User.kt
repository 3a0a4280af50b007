package app.user

import app.verification.MfaType

/**
 * Only timeZone and mfaType are var, and mfaPhoneNumber may be null.
 */
data class User(val uuid: String,
                val email: String,
                val name: String,
                val countryCode: String,
                val language: String,

                /**
                 * The time zone may not be set.
                 */
                var timeZone: String?,

                /**
                 * Multi-factor authentication type.
                 */
                var mfaType: MfaType,
                val mfaPhoneNumber: String?)
