/*
 * States a player reports, including a separate state for SSL errors.
 */
package feature.player

enum class PlayerState {
    UNDEFINED,
    STOPPED,
    BUFFERING,
    PLAYING,
    PAUSED,
    TRANSITION,
    ERROR,
    ERROR_SSL
}
