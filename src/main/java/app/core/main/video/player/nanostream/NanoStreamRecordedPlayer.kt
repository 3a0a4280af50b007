package app.core.main.video.player.nanostream

import feature.player.PlaybackController
import net.lanvarel.nanoStream.streamer.Logger.LogLevel
import player.nanostream.NanostreamPlayerBase

/** Plays a recorded event or clip through the nanoStream player; unlike a live stream it can pause and seek. */
class NanoStreamRecordedPlayer(license: String, sslCertificates: List<String>, logLevel: LogLevel?) :
    NanostreamPlayerBase(license, sslCertificates, logLevel), PlaybackController {

    override fun seekTo(position: Int) = player.seekTo(position)

    override fun getPosition(): Int = player.currentPosition

    override fun getDuration(): Int = player.duration

    override fun pause() = player.pause()
}
