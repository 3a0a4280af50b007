/*
 * Any sink that receives each event that is dispatched to it.
 */
package analytics.event

interface EventReporter {

    fun report(event: Event)
}
