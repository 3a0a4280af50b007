/*
 * Contract for seeking, reading position and duration, and pausing playback.
 */
package feature.player

interface PlaybackController {
    fun seekTo(position: Int)

    fun getPosition(): Int

    fun getDuration(): Int

    fun pause()
}
