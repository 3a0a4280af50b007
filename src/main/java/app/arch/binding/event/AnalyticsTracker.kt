package app.arch.binding.event

/** Times how long the user stays on a screen: [start] when it opens, [track] when it closes. */
interface AnalyticsTracker {

    fun start()

    fun track(category: String, name: String)
}
