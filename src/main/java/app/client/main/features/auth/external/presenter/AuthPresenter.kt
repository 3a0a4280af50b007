package app.client.main.features.auth.external.presenter

import android.content.Intent
import app.session.device.status.StatusNameSink

/** Reads the one-time code of an MFA verification from the SMS the backend sends, while a verification screen is shown. */
interface AuthPresenter {
    fun subscribe()
    fun unsubscribe()
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, handler: StatusNameSink?)
}
