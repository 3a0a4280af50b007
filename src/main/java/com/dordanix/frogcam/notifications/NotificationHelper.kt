/*
 * Builds and posts local notifications on one channel. showNotification posts a push notification
 * whose tap and "view event" button open StartupActivity with device and event extras. When a
 * device and a stored endpoint id are both present, it also adds a one-hour snooze button that
 * broadcasts to NotificationActionBroadcastReceiver. buildNotification and createNotification both
 * hand off to showGeofenceNotification, which posts a simpler notification that opens
 * StartupActivity. Each notification id comes from the clock. Pending-intent request codes are
 * offset from that id so the intents of one notification never share a code, and
 * cancelNotification removes a notification by that same id.
 */
package com.dordanix.frogcam.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.common.base.Strings
import com.dordanix.frogcam.base.SkinStringResolver
import com.dordanix.frogcam.startup.StartupActivity
import com.dordanix.frogcam.R
import app.security.keystore.SecureTokenStore
import java.util.Date

object NotificationHelper {
    /**
     * The current epoch milliseconds are truncated to Int. Two calls in the same millisecond give
     * the same id, and notify with an equal id replaces the earlier notification.
     */
    private fun generateId() = Date().time.toInt()

    fun buildNotification(context: Context, title: String, message: String): Notification? {
        val id = generateId()
        return showGeofenceNotification(id, context, title, message)
    }

    fun createNotificationChannel(context: Context) {
        // Channels exist only from Android O. Before O this returns at once, and from O on, posts
        // to CHANNEL_ID need this channel to exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = context.getString(R.string.app_name)
        val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH)
        nm.createNotificationChannel(channel)
    }

    fun showNotification(
        context: Context,
        title: String?,
        message: String?,
        device: String?,
        event: String?,
        largeIcon: Bitmap?
    ): Notification {

        val endpointRegistryResource = SecureTokenStore(context.applicationContext)

        val id = generateId()
        // A null title falls back to a string resolved through the skin resolver.
        val title = title ?: SkinStringResolver.getInstance().resolveResId(context.applicationContext, R.string.evvoto)
        val nmanager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)

        val intent = Intent(context.applicationContext, StartupActivity::class.java)

        // This is the stored endpoint id. When it is null, the snooze button is left out.
        val mobileEndpoint = endpointRegistryResource.id
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        if (!Strings.isNullOrEmpty(device))
            intent.putExtra("device", device)
        if (!Strings.isNullOrEmpty(event))
            intent.putExtra("event", event)
        intent.putExtra("action", "event")
        // Request code id + 1 keeps this intent apart from the snooze intent at id + 2.
        // FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent so the new extras take
        // effect.
        val resultPendingIntent = PendingIntent.getActivity(context.applicationContext, id + 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // The same pending intent serves both a tap on the body and the "view event" button.
        builder.setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, R.color.base_primary))
            .setPriority(1)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(resultPendingIntent)
            .setTicker(message)
            .addAction(R.drawable.ic_notification_action_event, context.getString(R.string.notification_action_view_event), resultPendingIntent)
            .setLights(Color.WHITE, 500, 500)
            .setVibrate(longArrayOf(0L, 500, 500, 500))
            .setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setOngoing(false)
            .setAutoCancel(true)

        if (largeIcon != null) {
            // Passing a null bigLargeIcon hides the large icon in the expanded view, so only the
            // picture shows there.
            builder.setLargeIcon(largeIcon).setStyle(NotificationCompat.BigPictureStyle().bigPicture(largeIcon).bigLargeIcon(null as Bitmap?))
        }

        if (device != null && mobileEndpoint != null) {
            // The hours are fixed at 1, and id is passed so the receiver can cancel exactly this
            // notification.
            val snoozeIntent = NotificationActionBroadcastReceiver.createIntent(context.applicationContext, device, mobileEndpoint, 1, id)
            val snoozePendingIntent = PendingIntent.getBroadcast(context.applicationContext, id + 2, snoozeIntent, 0)
            builder.addAction(R.drawable.ic_notification_action_snooze, context.getString(R.string.notification_action_snooze, 1), snoozePendingIntent)
        }

        val notification = builder.build()
        // The notification is posted under id, the value the snooze intent carries back for
        // cancellation.
        nmanager.notify(id, notification)
        return notification
    }

    fun createNotification(context: Context, title: String, message: String): Notification? {
        val id = generateId()
        return showGeofenceNotification(id, context, title, message)
    }

    private fun showGeofenceNotification(id: Int, context: Context?, contentTitle: String?, contentText: String?): Notification? {
        // If any argument is null, nothing is posted and null is returned.
        if (context == null || contentTitle == null || contentText == null) return null

        val nmanager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)

        val intent = Intent(context.applicationContext, StartupActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // The ticker fills the geofence ticker format with the title and the text.
        val notif = builder.setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, R.color.base_primary))
            .setPriority(1)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setTicker(
                String.format(
                    context.getString(R.string.local_notification_geofence_event_ticker), contentTitle, contentText
                )
            )
            .setContentIntent(PendingIntent.getActivity(context.applicationContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT))
            .setLights(Color.WHITE, 500, 500)
            .setVibrate(longArrayOf(0L, 500, 500, 500))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setOngoing(false)
            .setAutoCancel(true)
            .build()

        nmanager.notify(id, notif)
        return notif
    }

    fun cancelNotification(context: Context, id: Int) {
        val nmanager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nmanager.cancel(id)
    }

    /**
     * The same id names the channel created in createNotificationChannel and the channel that both
     * builders post to.
     */
    private const val CHANNEL_ID = "com.dordanix.frogcam.notifications.NotificationManager"
}
