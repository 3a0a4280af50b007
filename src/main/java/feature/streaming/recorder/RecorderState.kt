/*
 * Lifecycle and error states a recorder reports, including SSL errors.
 */
package feature.streaming.recorder

enum class RecorderState {
    NOT_INITIALIZED,
    INITIALIZED,
    STARTED,
    STOPPED,
    ERROR,
    ERROR_SSL,
    TRANSITION
}
