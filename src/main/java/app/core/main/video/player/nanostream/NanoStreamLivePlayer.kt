package app.core.main.video.player.nanostream

import feature.player.MediaPlayer
import net.lanvarel.nanoStream.streamer.Logger.LogLevel
import player.nanostream.NanostreamPlayerBase

/** Plays a camera's live stream (or its talk-back audio) through the nanoStream player. */
class NanoStreamLivePlayer(license: String, sslCertificates: List<String>, logLevel: LogLevel?) :
    NanostreamPlayerBase(license, sslCertificates, logLevel), MediaPlayer
