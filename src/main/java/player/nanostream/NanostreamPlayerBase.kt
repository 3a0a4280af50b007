/*
 * Wraps a nanoStream player behind the app's Player and SurfaceTarget interfaces and publishes its
 * status as a stream of PlayerState values. Construction sets the token, buffer, drop policy,
 * timeout, optional SSL tags and logging, then routes every streamer event into handleEvent.
 * prepare splits the RTMPS url into stream name and password and writes them, with track and
 * reconnect flags, into the player config before preparing. play and stop emit interim states
 * themselves, while handleEvent maps streamer event codes to the rest. All states go through one
 * BehaviorSubject seeded with UNDEFINED.
 */
package player.nanostream

import android.view.Surface
import app.model.annotation.ConstructorAnnotation
import app.stream.StreamUrls
import app.video.surface.SurfaceTarget
import com.dordanix.frogcam.streaming.motion.UrlPathSplitter
import feature.player.Player
import feature.player.PlayerState
import feature.player.PlayerState.BUFFERING
import feature.player.PlayerState.ERROR
import feature.player.PlayerState.ERROR_SSL
import feature.player.PlayerState.PAUSED
import feature.player.PlayerState.PLAYING
import feature.player.PlayerState.STOPPED
import feature.player.PlayerState.TRANSITION
import feature.player.PlayerState.UNDEFINED
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import net.lanvarel.nanoStream.streamer.Logger.LogLevel
import net.lanvarel.nanoStream.streamer.Logger.LogConfig
import net.lanvarel.nanoStream.streamer.StreamEvent
import net.lanvarel.nanoStream.streamer.Player as NanostreamPlayer
import net.lanvarel.nanoStream.streamer.Player.PlayerConfig
import net.lanvarel.nanoStream.streamer.NanoStreamer

/**
 * The primary constructor is internal; the public route is the annotated constructor, and
 * subclasses reach the streamer through player.
 */
abstract class NanostreamPlayerBase internal constructor(
    protected val player: NanostreamPlayer,
    playerSettings: PlayerConfig,
    logConfig: LogConfig?,
    license: String,
    sslCertificates: List<String>,
    private val utils: UrlPathSplitter
) : Player, SurfaceTarget {

    /**
     * Seeded with UNDEFINED so getCurrentState and new subscribers always get a value; every
     * change goes through setCurrentState.
     */
    private val stateSubject: BehaviorSubject<PlayerState> = BehaviorSubject.createDefault(UNDEFINED)

    /**
     * Builds a new streamer with NanoStreamer.createBuilder() and delegates to the internal
     * constructor below.
     */
    @ConstructorAnnotation
    constructor(
        license: String,
        sslCertificates: List<String>,
        logLevel: LogLevel?
    ) : this(NanoStreamer.createBuilder(), license, sslCertificates, logLevel)

    /**
     * Takes a fresh PlayerConfig from the player and wraps a non-null log level into LogConfig; a
     * null level leaves logging unconfigured.
     */
    internal constructor(
        player: NanostreamPlayer,
        license: String,
        sslCertificates: List<String>,
        logLevel: LogLevel?
    ) : this(
        player = player,
        playerSettings = player.PlayerConfig(),
        logConfig = logLevel?.let { LogConfig(it, 1) },
        license = license,
        sslCertificates = sslCertificates,
        utils = UrlPathSplitter()
    )

    /**
     * Stored by prepare and returned by getSource even when the urls carry no rtmpsUrl; null until
     * prepare runs.
     */
    private var streamUrls: StreamUrls? = null

    /**
     * distinctUntilChanged lets two identical states in a row, such as two BUFFERING events, reach
     * observers once; hide keeps callers from pushing states.
     */
    private val state: Observable<PlayerState> =
        stateSubject.distinctUntilChanged().hide()

    init {
        // setting of the license key:
        with(player)
        {
            //podesi nanoStream playerConfig
            playerSettings.apply {
                setToken(license)
                setBufferSize(2000)
                setDropPolicy(NanostreamPlayer.DropPolicy.DROP_UNREFERENCED_P_FRAMES)
                setTimeout(1500L)
                // Certificates are added as tags and recording is switched on only for a non-empty
                // list.
                if (sslCertificates.isNotEmpty()) {
                    addTags(sslCertificates)
                    setRecording(true)
                }
            }
            // Applied here because prepare later reads player.config back and edits it.
            this.setConfig(playerSettings)

            if (logConfig != null) {
                setLogConfig(logConfig)
            }
            // The second callback argument is ignored.
            setEventCallback { event, _ ->
                this@NanostreamPlayerBase.handleEvent(event)
            }
        }
    }
    override fun observeState(): Observable<PlayerState> = state
    //VIDEO INFO
    override val width: Int
        get() = player.format?.getInteger("aspect-ratio-width") ?: 0
    /**
     * Width and height read the aspect-ratio keys of the current format and report 0 while the
     * player has no format.
     */
    override val height: Int
        get() = player.format?.getInteger("aspect-ratio-height") ?: 0

    protected fun getCurrentState(): PlayerState {
        return stateSubject.value ?: UNDEFINED
    }

    /**
     * Emits TRANSITION only; PLAYING arrives later, when handleEvent receives the matching
     * streamer event.
     */
    override fun play() {
        setCurrentState(TRANSITION)
        player.start()

    }

    /**
     * Resets before releasing; the state subject keeps its last value.
     */
    override fun release() {
        player.reset()
        player.release()
    }

    /**
     * Unlike play, STOPPED is emitted right after the call, without waiting for a streamer event.
     */
    override fun stop() {
        setCurrentState(TRANSITION)
        player.stop()
        setCurrentState(STOPPED)
    }

    protected fun setCurrentState(state: PlayerState) {
        stateSubject.onNext(state)
    }

    override fun releaseSurface(surface: Surface) {
        player.surfaceDestroyed(surface)
    }

    override fun getSource() = streamUrls

    override fun prepare(
        urls: StreamUrls,
        audioEnabled: Boolean,
        videoEnabled: Boolean,
        reconnect: Boolean
    ) {
        streamUrls = urls

        // Without an rtmpsUrl nothing is configured or prepared and no state is emitted.
        urls.rtmpsUrl?.let { url ->
            utils.splitUrl(url).let {
                val streamName = it.first
                val password = it.second

                with(player.config)
                {
                    this.setStreamName(streamName)
                    this.setPassword(password)
                    this.setEnabledTracks(audioEnabled, videoEnabled)
                    this.setReconnect(reconnect)
                    // With reconnect on, the timeout becomes 3000 * 100 = 300000, replacing the
                    // 1500 from init; otherwise the value already in the config is kept.
                    if (reconnect) {
                        this.setTimeout(3000 * 100L)
                    }
                    player.setConfig(this)
                }
                player.prepare()
            }
        }
    }

    override fun setSurfaceSize(surface: Surface, width: Int, height: Int) {
        player.setSurfaceSize(surface, width, height)
    }

    override fun setSurface(surface: Surface) { player.attachSurface(surface) }

    /**
     * Type and status combinations not listed below leave the state unchanged.
     */
    private fun handleEvent(event: StreamEvent) {
        when (event.type) {
            0 -> {
                when (event.status) {
                    0 -> setCurrentState(PLAYING)
                    // For these statuses, the reconnect flag in the current config picks the
                    // state: TRANSITION when set, STOPPED otherwise.
                    1,
                    5 -> {
                        player.config.apply {
                            val state = when{
                                isReconnect -> TRANSITION
                                else -> STOPPED
                            }
                            setCurrentState(state)
                        }
                    }
                    2,
                    3,
                    6 -> setCurrentState(ERROR)
                    4 -> setCurrentState(BUFFERING)
                    9,
                    11 -> setCurrentState(TRANSITION)
                    10 -> setCurrentState(PAUSED)
                }
            }
            3 -> {
                when (event.status) {
                    // Under type 3 only these two statuses produce a state.
                    212,
                    213 -> {
                        setCurrentState(ERROR_SSL)
                    }
                }
            }
        }
    }
}
