/*
 * Forwards each reported event by pushing its data onto the Tag Manager data layer.
 */
package app.connection

import analytics.event.Event
import analytics.event.EventReporter
import com.google.android.gms.tagmanager.TagManager

internal class TagEventForwarder (
    private val tagManager: TagManager
): EventReporter {

    override fun report(event: Event) {
        tagManager.dataLayer.push(event.data)
    }
}
