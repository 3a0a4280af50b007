/*
 * Ping outcome: the device either needs an update or is up to date.
 */
package feature.streaming.recorder

enum class PingState {
    NEEDS_UPDATE,
    UP_TO_DATE
}
