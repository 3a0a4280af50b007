/*
 * Handles a tap on a notification's snooze action. createIntent packs the device, endpoint, hours
 * and notification id into an explicit broadcast carrying the snooze action, and onReceive sends
 * that action to performSnooze. performSnooze reads the extras back, reports an analytics tap,
 * cancels the tapped notification and enqueues a one-time SnoozeNotificationWorker. The extra keys
 * must match between createIntent and performSnooze, and must match SnoozeNotificationWorker's
 * input keys.
 */
package com.dordanix.frogcam.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

class NotificationActionBroadcastReceiver : BroadcastReceiver(), KoinComponent {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent ends handling with nothing done.
        if (context == null || intent == null) return

        val eventTracker: EventDispatcher = get()
        val eventBuilder: EventBuilder = get()

        // Any action other than snoozeAction is ignored.
        when (intent.action) {
            snoozeAction -> {
                performSnooze(context, intent, eventTracker, eventBuilder)
            }
        }
    }

    private fun performSnooze(
        context: Context,
        intent: Intent,
        eventTracker: EventDispatcher,
        eventBuilder: EventBuilder
    ) {
        val deviceId = intent.getStringExtra("device")
        val endpointId = intent.getStringExtra("mobile_endpoint")
        // A missing hours extra gives 0, which is passed through to the worker unchanged.
        val hours = intent.getIntExtra("hours", 0)
        val notificationId = intent.getIntExtra("notification_id", 0)

        val workManager = WorkManager.getInstance()
        val input = SnoozeNotificationWorker.createInputData(deviceId, endpointId, hours)
        val request = OneTimeWorkRequest.Builder(SnoozeNotificationWorker::class.java)
            .setInputData(input)
            .build()

        // The label carries the hours, so the one-hour snooze built by NotificationHelper reports
        // "Push Snooze 1h".
        val event = eventBuilder.eventForButtonTapEvent("Push Snooze ${hours}h", null)
        eventTracker.report(event)

        // hasExtra is checked because getIntExtra's default of 0 cannot be told apart from a real
        // id.
        if (intent.hasExtra("notification_id")) {
            NotificationHelper.cancelNotification(context, notificationId)
        }

        workManager.enqueue(request)
    }

    companion object {
        private val canonicalName = NotificationActionBroadcastReceiver::class.java.canonicalName
        /**
         * The action is the class's canonical name plus ".snooze", which ties it to this receiver.
         */
        private val snoozeAction: String = "${canonicalName}.snooze"

        fun createIntent(
            context: Context,
            deviceId: String,
            mobileEndpointId: String,
            hours: Int,
            notificationId: Int
        ): Intent {
            return Intent( context.applicationContext, NotificationActionBroadcastReceiver::class.java).apply {
                action = snoozeAction
                putExtra("device", deviceId)
                putExtra("mobile_endpoint", mobileEndpointId)
                putExtra("hours", hours)
                putExtra("notification_id", notificationId)
            }
        }
    }
}
