package app.mfa

import android.content.Context
import app.session.login.LoginCallback
import app.user.User

/** The MFA status the advert reports (MfaStatusProvider): whether the "protect your account" advert was presented to a user. */
class MfaAdvertStatusStore(context: Context) : LoginCallback {

    private val preferences = context.getSharedPreferences("mfa_advert", Context.MODE_PRIVATE)

    override fun onResult(isSuccess: Boolean, reason: User) {
        preferences.edit().putBoolean(reason.uuid, isSuccess).apply()
    }

    /** Whether the advert was presented to this user (a record was made for the user). */
    fun wasPresented(user: User): Boolean = preferences.contains(user.uuid)
}
