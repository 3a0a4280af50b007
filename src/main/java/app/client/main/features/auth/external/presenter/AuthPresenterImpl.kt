package app.client.main.features.auth.external.presenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.session.device.status.StatusNameSink
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Listens with the SMS Retriever for the verification SMS. A received message goes to the activity's
 * onActivityResult, which hands it back here with the screen's code handler.
 */
class AuthPresenterImpl(private val activity: Activity) : AuthPresenter {

    private var receiver: BroadcastReceiver? = null

    override fun subscribe() {
        if (receiver != null) return
        val smsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
                if (status?.statusCode == CommonStatusCodes.SUCCESS)
                    activity.createPendingResult(SMS_REQUEST, Intent(), 0).send(activity, Activity.RESULT_OK, intent)
            }
        }
        activity.registerReceiver(smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
        receiver = smsReceiver
        SmsRetriever.getClient(activity).startSmsRetriever()
    }

    override fun unsubscribe() {
        receiver?.let { activity.unregisterReceiver(it) }
        receiver = null
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, handler: StatusNameSink?) {
        if (requestCode != SMS_REQUEST || resultCode != Activity.RESULT_OK || handler == null) return
        val message = data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
        CODE.find(message)?.let { handler.onCodeReceived(it.value) }
    }

    private companion object {
        const val SMS_REQUEST = 0x5a5
        val CODE = Regex("\\d{4,8}")
    }
}
