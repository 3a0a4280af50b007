package analytics.event

/**
 * Event which can be consumed by an analytics provider.
 */
data class Event constructor(val data: Map<String, Any?>)
