package com.dordanix.frogcam.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import frogcam.Start
import org.json.JSONObject
import java.lang.reflect.Modifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start registers this phone's push token as a mobile endpoint; a push shows a notification whose snooze action pauses that camera's pushes to the endpoint. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun startRegistersTheEndpointAndAPushShowsANotificationWithItsSnoozeAction() {
        host.signedIn("ben@example.com")
        // the push token Firebase keeps from an earlier registration (the device service is not rebuilt)
        val app = RuntimeEnvironment.getApplication()
        // Firebase keeps one token store per process, made with the first app's context: a new one reads this app's
        FirebaseInstanceId::class.java.declaredFields.single { Modifier.isStatic(it.modifiers) && it.type.declaredFields.any { f -> f.type == SharedPreferences::class.java } }
                .apply { isAccessible = true }.let { it.set(null, it.type.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }.newInstance(app)) }
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|${FirebaseApp.getInstance().options.gcmSenderId}|*",
                JSONObject().put("token", "fcm-1").put("appVersion", "0").put("timestamp", System.currentTimeMillis()).toString()).commit()
        host.launch()
        repeat(10) { if (host.backend.mobileEndpoints("ben@example.com").isEmpty()) host.settle() } // registered in the background
        val endpoint = host.backend.mobileEndpoints("ben@example.com").single()
        assertEquals("fcm-1", endpoint.get("deviceToken").asString)

        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(
                RemoteMessage.Builder("fcm-1").addData("title", "Motion").addData("message", "Garden camera").addData("device", "cam-1").build())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Garden camera", shadowOf(notification).contentText)
        val snooze = shadowOf(notification.actions[1].actionIntent).savedIntent
        assertEquals(endpoint.get("uuid").asString, snooze.getStringExtra("mobile_endpoint"))
        assertEquals(NotificationActionBroadcastReceiver::class.java.name, snooze.component!!.className)

        // the snooze action pauses the camera's pushes to this endpoint, through WorkManager
        notification.actions[1].actionIntent.send()
        repeat(20) { if (!endpoint.getAsJsonObject("paused").has("cam-1")) host.settle() }
        assertTrue(endpoint.getAsJsonObject("paused").get("cam-1").asLong > System.currentTimeMillis())
    }
}
