/*
 * Writes each analytics event into the Crashlytics log at INFO level, using its "event" value as
 * the tag and the remaining entries, joined as key=value pairs, as the message.
 */
package com.dordanix.frogcam.firebase

import android.util.Log
import analytics.event.Event
import analytics.event.EventReporter
import com.crashlytics.android.Crashlytics

class CrashlyticsEventReporter: EventReporter {

    override fun report(event: Event) {
        val eventName = event.data["event"] as? String
        // Events without a String "event" entry are skipped.
        eventName?.let {
            val eventParams = event.data.filter { it.key != "event" }
            val eventParamsRepresentation = eventParams.map { "${it.key}=${it.value}" }
            val message = eventParamsRepresentation.joinToString(", ")
            Crashlytics.log(Log.INFO, it, message)
        }

    }
}
