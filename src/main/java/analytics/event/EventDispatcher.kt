/*
 * Passes each reported event to every registered reporter.
 */
package analytics.event

class EventDispatcher {

    /**
     * A set, so adding an equal reporter again does not cause duplicate delivery.
     */
    private val reporters = mutableSetOf<EventReporter>()

    fun addReporter(reporter: EventReporter) = addReporters(setOf(reporter))

    fun addReporters(reporters: Set<EventReporter>) {
        this.reporters.addAll(reporters)
    }

    fun report(event: Event) {
        reporters.forEach { it.report(event) }
    }
}
