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
import net.lanvarel.nanoStream.streamer.Logging.LogLevel
import net.lanvarel.nanoStream.streamer.Logging.LogSettings
import net.lanvarel.nanoStream.streamer.NanostreamEvent
import net.lanvarel.nanoStream.streamer.NanostreamPlayer
import net.lanvarel.nanoStream.streamer.NanostreamPlayer.PlayerSettings
import net.lanvarel.nanoStream.streamer.nanoStream

abstract class NanostreamPlayerBase internal constructor(
    protected val player: NanostreamPlayer,
    playerSettings: PlayerSettings,
    logConfig: LogSettings?,
    license: String,
    sslCertificates: List<String>,
    private val utils: UrlPathSplitter
) : Player, SurfaceTarget {

    private val stateSubject: BehaviorSubject<PlayerState> = BehaviorSubject.createDefault(UNDEFINED)

    @ConstructorAnnotation
    constructor(
        license: String,
        sslCertificates: List<String>,
        logLevel: LogLevel?
    ) : this(nanoStream.createNanostreamPlayer(), license, sslCertificates, logLevel)

    internal constructor(
        player: NanostreamPlayer,
        license: String,
        sslCertificates: List<String>,
        logLevel: LogLevel?
    ) : this(
        player = player,
        playerSettings = player.PlayerSettings(),
        logConfig = logLevel?.let { LogSettings(it, 1) },
        license = license,
        sslCertificates = sslCertificates,
        utils = UrlPathSplitter()
    )

    private var streamUrls: StreamUrls? = null

    private val state: Observable<PlayerState> =
        stateSubject.distinctUntilChanged().hide()

    init {
        // setting of the license key:
        with(player)
        {
            //podesi nanoStream playerConfig
            playerSettings.apply {
                c(license)
                a(2000)
                a(NanostreamPlayer.a_2.DROP_UNREFERENCED_P_FRAMES)
                b(1500L)
                if (sslCertificates.isNotEmpty()) {
                    a(sslCertificates)
                    b(true)
                }
            }
            this.a(playerSettings)

            if (logConfig != null) {
                a(logConfig)
            }
            a { event, _ ->
                this@NanostreamPlayerBase.handleEvent(event)
            }
        }
    }
    override fun observeState(): Observable<PlayerState> = state
    //VIDEO INFO
    override val width: Int
        get() = player.c()?.getInteger("aspect-ratio-width") ?: 0
    override val height: Int
        get() = player.c()?.getInteger("aspect-ratio-height") ?: 0

    protected fun getCurrentState(): PlayerState {
        return stateSubject.value ?: UNDEFINED
    }

    override fun play() {
        setCurrentState(TRANSITION)
        player.start()

    }

    override fun release() {
        player.a()
        player.e()
    }

    override fun stop() {
        setCurrentState(TRANSITION)
        player.f()
        setCurrentState(STOPPED)
    }

    protected fun setCurrentState(state: PlayerState) {
        stateSubject.onNext(state)
    }

    override fun releaseSurface(surface: Surface) {
        player.a(surface)
    }

    override fun getSource() = streamUrls

    override fun prepare(
        urls: StreamUrls,
        audioEnabled: Boolean,
        videoEnabled: Boolean,
        reconnect: Boolean
    ) {
        streamUrls = urls

        urls.rtmpsUrl?.let { url ->
            utils.splitUrl(url).let {
                val streamName = it.first
                val password = it.second

                with(player.b())
                {
                    this.e(streamName)
                    this.d(password)
                    this.a(videoEnabled, audioEnabled)
                    this.a(reconnect)
                    if (reconnect) {
                        this.b(3000 * 100L)
                    }
                    player.a(this)
                }
                player.d()
            }
        }
    }

    override fun setSurfaceSize(surface: Surface, width: Int, height: Int) {
        player.a(surface, width, height)
    }

    override fun setSurface(surface: Surface) { player.b(surface) }

    private fun handleEvent(event: NanostreamEvent) {
        when (event.f()) {
            0 -> {
                when (event.a()) {
                    0 -> setCurrentState(PLAYING)
                    1,
                    5 -> {
                        player.b().apply {
                            val state = when{
                                f() -> TRANSITION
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
                when (event.a()) {
                    212,
                    213 -> {
                        setCurrentState(ERROR_SSL)
                    }
                }
            }
        }
    }
}
