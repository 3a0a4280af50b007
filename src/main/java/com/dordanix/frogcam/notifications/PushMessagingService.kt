package com.dordanix.frogcam.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Receives the camera event pushes and shows each one; the device and event ids open it in StartupActivity. */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        NotificationHelper.createNotificationChannel(this)
        NotificationHelper.showNotification(this, data["title"] ?: message.notification?.title,
                data["message"] ?: message.notification?.body, data["device"], data["event"], null)
    }
}
