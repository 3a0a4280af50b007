/*
 * Sends analytics events to Firebase Analytics in two passes: keys listed as user properties are
 * copied to Firebase user properties, then the event is logged or turned into a screen view.
 * Screen events need the activity held by CurrentActivityTracker, so an "openScreen" arriving
 * while no activity is resumed is dropped. Values are turned into strings for user properties and
 * put into a Bundle by their type for events.
 */
package com.dordanix.frogcam.firebase

import android.os.Bundle
import analytics.event.Event
import analytics.event.EventReporter
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseEventReporter(private val analytics: FirebaseAnalytics, private val currentActivityTracker: CurrentActivityTracker): EventReporter {

    private companion object {
        private val userPropertyKeys = setOf(
            "userId",
            "user_country",
            "market_type",
            "push_enabled",
            "outstanding_orders",
            "open_hotline_orders",
            "unpaid_invoices",
            "unassigned_subscriptions",
            "all_cams",
            "not_activate_retail_cams",
            "blocked_cams",
            "own_cams",
            "shared_cams",
            "hardware_cams",
            "mobile_cams",
            "web_cams",
            "cams_with_subscriptions",
            "server_environment"
        )

        /**
         * Only String, Int, Float, Double and Boolean values are kept, while nulls and other types
         * are left out; for example, {a=1, b=null, c=listOf(1)} yields a bundle holding just a=1.
         */
        private fun convertToBundle(properties: Map<String, Any?>): Bundle {
            val result = Bundle()
            for ((name, value) in properties) {
                when (value) {
                    is String -> result.putString(name, value)
                    is Int -> result.putInt(name, value)
                    is Float -> result.putFloat(name, value)
                    is Double -> result.putDouble(name, value)
                    is Boolean -> result.putBoolean(name, value)
                }
            }
            return result
        }
    }

    private fun logUserProperties(event: Event) {
        // User-property keys stay in the event's data, so logScreenEvent also sends them as event
        // parameters.
        event.data.filterKeys { userPropertyKeys.contains(it) }.forEach { setUserProperty(it.key, it.value) }
    }

    private fun logScreenEvent(event: Event) {
        val eventName = event.data["event"] as? String ?: return
        val properties = event.data.filter { it.key != "event" }
        when (eventName) {
            "openScreen" ->  {
                val activity = currentActivityTracker.currentActivity ?: return
                val screenName = properties["screenName"] as? String
                analytics.setCurrentScreen(activity, screenName, null)
                // screenName is already passed to setCurrentScreen, so only the remaining
                // properties justify a separate openScreen event.
                val firebaseEventProperties = properties.filterKeys { it != "screenName" }
                if (firebaseEventProperties.isNotEmpty())
                    logEvent(eventName, firebaseEventProperties)
            }

            // Suppress the event if it carries no properties
            "closeScreen" -> {
                if (properties.isNotEmpty())
                    logEvent(eventName, properties)
            }

            else -> logEvent(eventName, properties)
        }
    }

    override fun report(event: Event) {
        logUserProperties(event)
        logScreenEvent(event)
    }

    private fun logEvent(name: String, properties: Map<String, Any?>) {
        analytics.logEvent(name, convertToBundle(properties))
    }

    private fun setUserProperty(name: String, value: Any?) {
        // Booleans become "yes" or "no" and null passes through unchanged; for example,
        // push_enabled=true is stored as "yes".
        val value = when(value) {
            null -> null
            is Boolean -> if (value) "yes" else "no"
            else -> value.toString()
        }

        // userId maps to the Firebase user ID rather than to a named user property.
        when (name) {
            "userId" -> analytics.setUserId(value)
            else -> analytics.setUserProperty(name, value)
        }
    }
}
