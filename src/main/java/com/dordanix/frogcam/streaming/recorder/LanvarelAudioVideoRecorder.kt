/*
 * Drives a nanoStream live encoder for camera video and microphone audio, rebuilding it whenever
 * stream settings change and exposing its lifecycle through Rx observables. Setters store values
 * in an AudioVideoRecorderSettings instance. They then either apply the value to the live
 * NanoStreamer directly or emit on settingsChanged, which after a 500 ms debounce runs
 * initRecorder to tear down and recreate the encoder. Encoder work runs as Completables on the io
 * scheduler with results observed on the main thread, and all subscriptions are held in one
 * CompositeDisposable. stateSubject is the shared state machine: each operation first sets
 * TRANSITION, and calls arriving during TRANSITION are ignored. Encoder events, frames and audio
 * levels are relayed to observers through separate subjects.
 */
package com.dordanix.frogcam.streaming.recorder

import android.util.Log
import app.stream.StreamUrls
import feature.streaming.recorder.CameraFacing
import feature.streaming.recorder.RecorderState
import feature.streaming.recorder.VideoFrame
import feature.streaming.recorder.VideoSourceFormat
import app.model.ScreenOrientation
import app.arch.binding.optional.DataStreams
import com.crashlytics.android.Crashlytics
import com.dordanix.frogcam.base.api.data.device.configuration.StreamQuality
import com.dordanix.frogcam.base.utilities.BuildConfigUtils
import com.dordanix.frogcam.base.utilities.DistributionChannel
import com.dordanix.frogcam.streaming.motion.StreamRotation
import com.dordanix.frogcam.streaming.motion.UrlPathSplitter
import com.dordanix.frogcam.streaming.recorder.preview.PreviewRecorderScreen
import com.dordanix.frogcam.streaming.views.RecorderPreviewSurfaceView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import net.lanvarel.nanoStream.streamer.StreamEvent
import net.lanvarel.nanoStream.streamer.NanostreamException
import net.lanvarel.nanoStream.streamer.Resolution
import net.lanvarel.nanoStream.streamer.AdaptiveConfig
import net.lanvarel.nanoStream.streamer.AspectRatio
import net.lanvarel.nanoStream.streamer.AudioConfig
import net.lanvarel.nanoStream.streamer.Logger
import net.lanvarel.nanoStream.streamer.StreamCallbacks
import net.lanvarel.nanoStream.streamer.StreamEventListener
import net.lanvarel.nanoStream.streamer.NanoStreamer
import net.lanvarel.nanoStream.streamer.VideoEncoder
import net.lanvarel.nanoStream.streamer.Rotation
import net.lanvarel.nanoStream.streamer.StreamConfig
import net.lanvarel.nanoStream.streamer.StreamerSettings

/**
 * license is passed to StreamerSettings.setUri on every rebuild, and utils splits the RTMPS URL
 * into a stream name and a key.
 */
class LanvarelAudioVideoRecorder(
    private val license: String,
    private val schedulerProvider: DataStreams,
    private val utils: UrlPathSplitter = UrlPathSplitter()
) : PreviewRecorderScreen {

    /**
     * Builders for the encoder configuration that read no instance state, so initRecorder passes
     * in the current quality, source and bitrate.
     */
    private companion object RecorderSettingsFactory {

        /**
         * The fixed 15 fps and key frame interval of 2 apply to every quality; only bitrate and
         * resolution vary. A quality other than LOW, MEDIUM or HIGH leaves StreamConfig's own
         * defaults for those two. Example: MEDIUM gives 200000 bps at 480x360.
         */
        fun createStreamSettings(quality: StreamQuality, videoSource: CameraFacing): StreamConfig {
            return StreamConfig().apply {
                setRatioMode(AspectRatio.RATIO_KEEP_INPUT)
                setFrameRate(15)
                setKeyFrameInterval(2)
                setAutoFocus(true)

                // Only CAMERA_BACK selects the back camera; every other facing value selects the
                // front camera.
                setCameraFacing(if (videoSource == CameraFacing.CAMERA_BACK) {
                    NanoStreamer.SourceType.INTERNAL_BACK
                } else {
                    NanoStreamer.SourceType.INTERNAL_FRONT
                })

                when (quality) {
                    StreamQuality.LOW -> {
                        setBitrate(128000)
                        setResolution(Resolution(320, 240))
                    }
                    StreamQuality.MEDIUM -> {
                        setBitrate(200000)
                        setResolution(Resolution(480, 360))
                    }
                    StreamQuality.HIGH -> {
                        setBitrate(350000)
                        setResolution(Resolution(640, 480))
                    }
                    else -> {
                        // ignored
                    }
                }

            }
        }

        fun createAudioSettings(): AudioConfig {
            return AudioConfig(1, 65536, 44100)
        }

        /**
         * The bitrate argument is the upper bound and 64000 the lower bound of adaptation, so for
         * HIGH the encoder may move between 350000 and 64000 while degrading quality and dropping
         * frames.
         */
        fun createVideoSettings(bitrate: Int): AdaptiveConfig {
            return AdaptiveConfig(
                AdaptiveConfig.BitrateAdaptationMode.QUALITY_DEGRADE_AND_FRAME_DROP,
                64000, bitrate, 50, 5
            )
        }

    }


    /**
     * Set by setPreviewSurface; its holder becomes the encoder surface on the next rebuild, and
     * when it is null no holder is passed.
     */
    private var preview: RecorderPreviewSurfaceView? = null
    /**
     * Replaced on each rebuild and cleared after release; it is written inside io-scheduler
     * callables and read by main-thread setters.
     */
    private var recorder: NanoStreamer? = null
    /**
     * Assigned only when the configured source type is EXTERNAL; releaseRecorder stops and
     * releases it along with the recorder.
     */
    private var externalVideoSource: StreamRotation? = null

    private val settings = AudioVideoRecorderSettings()
    /**
     * Signals that the encoder must be rebuilt; an emission has no effect until the debounce set
     * up in init elapses.
     */
    private val settingsChanged = PublishSubject.create<Unit>()

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * A BehaviorSubject so that new observers immediately get the current state and the guards in
     * start, stop and init can read .value synchronously.
     */
    private val stateSubject = BehaviorSubject.createDefault(RecorderState.NOT_INITIALIZED)
    /**
     * distinctUntilChanged suppresses repeats, so two TRANSITION emissions in a row reach
     * observers once.
     */
    private val state = stateSubject.distinctUntilChanged().hide()

    private val videoFrameSubject = PublishSubject.create<VideoFrame>()
    private val videoFrame = videoFrameSubject.hide()

    private val audioLevelSubject = PublishSubject.create<Double>()
    private val audioLevel = audioLevelSubject.hide()

    /**
     * Debouncing turns a burst of setters, such as setSource followed by setQuality within 500 ms,
     * into a single rebuild on the main thread. onErrorReturnItem replaces an upstream error with
     * one final item, so one more rebuild runs before the stream completes.
     */
    init {
        // init recorder lazily
        disposables.add(settingsChanged
            .debounce(500, TimeUnit.MILLISECONDS, schedulerProvider.computation)
            .subscribeOn(schedulerProvider.io)
            .observeOn(schedulerProvider.mainThread)
            .onErrorReturnItem(Unit)
            .subscribe({ initRecorder() }, { Crashlytics.logException(it) }))
    }

    override fun release() {
        Crashlytics.log(Log.INFO, "LanvarelAudioVideoRecorder", "release()")
        releaseRecorder()
    }

    override fun start() {
        Crashlytics.log(Log.INFO, "LanvarelAudioVideoRecorder", "start()")
        startRecorder()
    }

    override fun stop() {
        Crashlytics.log(Log.INFO, "LanvarelAudioVideoRecorder", "stop()")
        stopRecorder()
    }


    /**
     * Stops and releases the old encoder, builds StreamerSettings from the stored settings and
     * creates a new NanoStreamer. It then wires the frame and level callbacks and reapplies
     * rotation, mute and torch. It ends in INITIALIZED on success or ERROR if anything in the
     * callable throws.
     */
    private fun initRecorder() {
        Crashlytics.log(Log.INFO, "LanvarelAudioVideoRecorder", "initInternal()")
        // A rebuild requested while another operation is in TRANSITION is dropped, not queued; the
        // new settings stay stored and take effect at the next rebuild.
        if (stateSubject.value == RecorderState.TRANSITION) { // skip recorder change
            return
        }

        // stop and release old recorder
        stateSubject.onNext(RecorderState.TRANSITION)
        disposables.add(Completable.fromCallable {
            // Stop and release failures are logged without aborting the rebuild, and finally
            // clears the old reference even when release throws.
            recorder?.run {
                try {
                    stop()
                } catch (e: IllegalStateException) {
                    Crashlytics.logException(e)
                }
                try {
                    release()
                } catch (e: NullPointerException) {
                    Crashlytics.logException(e)
                } catch (e: NanostreamException) {
                    Crashlytics.logException(e)
                } finally {
                    recorder = null
                }

            }

            val streamSettings = createStreamSettings(settings.quality, settings.videoSource)
            val mediaSettings = createAudioSettings()
            // The adaptive upper bound reuses the quality bitrate, so both configs share the same
            // maximum.
            val queuePolicy = createVideoSettings(streamSettings.getBitrate())

            // With no URLs set, an empty string is split, so the stream name and key are whatever
            // splitUrl returns for it.
            val url = settings.urls?.rtmpsUrl.orEmpty()
            val names = utils.splitUrl(url)
            val streamName = names.first
            val streamKey = names.second

            val recorderSettings = StreamerSettings().apply {
                setSettings(streamSettings)
                // The qualified this is required because inside apply, an unqualified settings
                // would resolve against StreamerSettings.
                setActive(this@LanvarelAudioVideoRecorder.settings.audioEnabled)
                setSurface(preview?.holder)
                setMediaConfig(mediaSettings)
                setQueuePolicy(queuePolicy)
                setUri(license)
                setCertificates(this@LanvarelAudioVideoRecorder.settings.certificates)
                setEnabled(true)
                setStreamName(streamName)
                setStreamKey(streamKey)
                // Encoder events are routed to handleRecorderEvent2, which drives the STARTED,
                // STOPPED and ERROR transitions.
                setListener(StreamEventListener { event -> handleRecorderEvent2(event) })

                // Verbose stats logging is turned on for every distribution channel except STORE.
                val distributionChannelChecker = BuildConfigUtils.getInstance()
                if (distributionChannelChecker.getDistributionChannel() != DistributionChannel.STORE) {
                    setStatsConfig(Logger.LogConfig(Logger.LogLevel.VERBOSE, 1))
                }
            }
            // Rethrowing after logging fails the Completable so doOnError sets ERROR; the
            // callbacks below are then never registered.
            try {
                recorder = NanoStreamer(recorderSettings)
            } catch (e: NanostreamException) {
                Crashlytics.logException(e)
                throw e
            }


            // Each encoded frame is forwarded with its timestamp; the size argument is not used.
            recorder?.setFrameListener(VideoEncoder.FrameListener { buffer, size, timeStamp ->
                videoFrameSubject.onNext(VideoFrame(buffer, timeStamp))
            })
            recorder?.addLevelCallback(StreamCallbacks.ValueCallback { value ->
                audioLevelSubject.onNext(value)
            })


            // Runs after recorder is assigned so the new encoder receives the current orientation;
            // updateRotation does nothing while recorder is null.
            updateRotation()
            if (streamSettings.getCameraFacing() == NanoStreamer.SourceType.EXTERNAL) {
                externalVideoSource = StreamRotation(
                    streamSettings.getResolution().getWidth(),
                    streamSettings.getResolution().getHeight(), 15, preview?.holder
                )

                if (settings.videoSource == CameraFacing.CAMERA_BACK) {
                    externalVideoSource?.setCameraId(0)
                } else {
                    externalVideoSource?.setCameraId(1)
                }
                // A failure to attach the external source is logged, and the rebuild still
                // completes as INITIALIZED.
                try {
                    recorder?.setVideoSource(externalVideoSource)
                } catch (e: NanostreamException) {
                    Crashlytics.logException(e)
                }
            }

            // Mute and torch are reapplied from the stored settings, so values set through
            // setAudioEnabled and setFlashEnabled carry over to the new encoder.
            if (settings.audioEnabled) {
                recorder?.unmuteAudio()
            } else {
                recorder?.muteAudio()
            }

            recorder?.setTorch(settings.flashEnabled)

        }
            .subscribeOn(schedulerProvider.io)
            .observeOn(schedulerProvider.mainThread)
            .doOnComplete {
                // This and doOnError run on the main thread because of the preceding observeOn.
                stateSubject.onNext(RecorderState.INITIALIZED)
            }
            .doOnError {
                stateSubject.onNext(RecorderState.ERROR)
            }
            .subscribe({ }, { Crashlytics.logException(it) }))
    }

    /**
     * Stops and releases the external source and the encoder on io. On success it clears the
     * recorder, disposes every subscription including the settings debounce, and reports
     * NOT_INITIALIZED.
     */
    private fun releaseRecorder() {
        stateSubject.onNext(RecorderState.TRANSITION)
        disposables.add(Completable.fromCallable {
            try {
                recorder?.stop()
            } catch (e: IllegalStateException) {
                Crashlytics.logException(e)
            }

            // The external source is stopped and released before the encoder itself is released.
            externalVideoSource?.stop()
            externalVideoSource?.release()
            recorder?.release()
        }
            .subscribeOn(schedulerProvider.io)
            .observeOn(schedulerProvider.mainThread)
            .doOnComplete {
                recorder = null
                disposables.dispose()
                stateSubject.onNext(RecorderState.NOT_INITIALIZED)
            }
            .subscribe({ }, {
                Crashlytics.logException(it)
                stateSubject.onNext(RecorderState.ERROR)
            }))
    }

    /**
     * Does nothing without a recorder, or while the state is TRANSITION or STARTED. A successful
     * start does not set STARTED here; that comes from the encoder event with status 0 in
     * handleRecorderEvent2. Exceptions are caught inside the callable, so the Completable itself
     * always completes.
     */
    private fun startRecorder() {
        recorder?.let { recorder ->
            if (stateSubject.value == RecorderState.TRANSITION || stateSubject.value == RecorderState.STARTED) {
                return
            }

            stateSubject.onNext(RecorderState.TRANSITION)
            disposables.add(Completable.fromCallable {
                try {
                    recorder.initialize()
                    recorder.start()
                } catch (e: NanostreamException) {
                    val code = e.getCode()
                    Crashlytics.log(Log.INFO, "LanvarelAudioVideoRecorder", "start() code=$code")
                    Crashlytics.logException(e)
                    // Codes 212 and 213 are reported as ERROR_SSL; any other NanostreamException
                    // code is reported as ERROR.
                    if (code == 212 || code == 213) {
                        stateSubject.onNext(RecorderState.ERROR_SSL)
                    } else {
                        stateSubject.onNext(RecorderState.ERROR)
                    }
                }
            }
                .subscribeOn(schedulerProvider.io)
                .observeOn(schedulerProvider.mainThread)
                .subscribe())
        }
    }

    /**
     * Ignored without a recorder, or while the state is TRANSITION or STOPPED; otherwise the stop
     * runs through StreamStopCallable on io.
     */
    private fun stopRecorder() {
        recorder?.let { recorder ->
            val wasStreaming = stateSubject.value == RecorderState.INITIALIZED

            if (stateSubject.value == RecorderState.TRANSITION || stateSubject.value == RecorderState.STOPPED) {
                return
            }

            stateSubject.onNext(RecorderState.TRANSITION)
            disposables.add(Completable.fromCallable(StreamStopCallable(recorder))
                .subscribeOn(schedulerProvider.io)
                .observeOn(schedulerProvider.mainThread)
                .doOnComplete {
                    // STOPPED is emitted here only when the state before this call was
                    // INITIALIZED; otherwise it stays TRANSITION until an encoder event or a later
                    // operation changes it.
                    if (wasStreaming) {
                        stateSubject.onNext(RecorderState.STOPPED)
                    }
                }
                .subscribe())
        }
    }


    /**
     * Portrait orientation swaps the encoder resolution's width and height, so MEDIUM in portrait
     * gives a 360x480 preview for a 480x360 stream. Other orientations keep the stream's order.
     */
    private fun updatePreviewVideoSize() {
        val quality = settings.quality
        val orientation = settings.orientation

        when (quality) {
            StreamQuality.LOW -> {
                if (orientation == ScreenOrientation.PORTRAIT) {
                    preview?.setPreviewSize(240, 320)
                } else {
                    preview?.setPreviewSize(320, 240)
                }
            }
            StreamQuality.MEDIUM -> {
                if (orientation == ScreenOrientation.PORTRAIT) {
                    preview?.setPreviewSize(360, 480)
                } else {
                    preview?.setPreviewSize(480, 360)
                }
            }
            StreamQuality.HIGH -> {
                if (orientation == ScreenOrientation.PORTRAIT) {
                    preview?.setPreviewSize(480, 640)
                } else {
                    preview?.setPreviewSize(640, 480)
                }
            }
        }
    }

    /**
     * Maps portrait to 90, landscape to 0, reverse portrait to 270 and reverse landscape to 180.
     * While STARTED only setRotation is applied; otherwise the preview is also resized and
     * updateRotation is called on the encoder. It does nothing without a recorder.
     */
    private fun updateRotation() {
        recorder?.let { recorder ->
            val rotation = when (settings.orientation) {
                ScreenOrientation.PORTRAIT -> Rotation.ROTATION_90
                ScreenOrientation.LANDSCAPE -> Rotation.ROTATION_0
                ScreenOrientation.REVERSE_PORTRAIT -> Rotation.ROTATION_270
                ScreenOrientation.REVERSE_LANDSCAPE -> Rotation.ROTATION_180
            }
            if (stateSubject.value == RecorderState.STARTED) {
                recorder.setRotation(rotation)
            } else {
                updatePreviewVideoSize()
                recorder.setRotation(rotation)
                recorder.updateRotation(rotation)
            }
        }
    }


    /**
     * Starts with NOT_INITIALIZED for a new subscriber and then emits only changes.
     */
    override fun observeState(): Observable<RecorderState> {
        return state
    }

    /**
     * Frames come from whichever encoder is current; the subject outlives rebuilds, so existing
     * subscriptions keep receiving frames.
     */
    override fun observeState2(): Observable<VideoFrame> {
        return videoFrame
    }

    /**
     * Audio levels are delivered through a PublishSubject, so subscribers receive only values
     * reported after they subscribe.
     */
    override fun observeLevel(): Observable<Double> {
        return audioLevel
    }

    /**
     * Returns the encoder's current video format size, or null when no encoder exists.
     */
    override fun getRecorder(): VideoSourceFormat? {
        recorder?.run {
            val format = getVideoFormat()
            val width = format.getWidth()
            val height = format.getHeight()
            return VideoSourceFormat(width, height)
        }
        return null
    }

    /**
     * Stored so the next rebuild reapplies it, and also applied to the live encoder at once.
     */
    override fun setFlashEnabled(enabled: Boolean) {
        settings.flashEnabled = enabled
        recorder?.setTorch(enabled)
    }

    // recorder changing method
    override fun setSource(urls: StreamUrls?) {
        this.settings.urls = urls
        settingsChanged.onNext(Unit)
    }

    // recorder changing method
    override fun setDevices(certificates: List<String>) {
        this.settings.certificates = certificates
        settingsChanged.onNext(Unit)
    }

    // recorder changing method
    override fun setPreviewSurface(surface: RecorderPreviewSurfaceView) {
        this.preview = surface
        settingsChanged.onNext(Unit)
    }

    // recorder changing method
    override fun setQuality(quality: StreamQuality) {
        this.settings.quality = quality
        settingsChanged.onNext(Unit)
    }

    // recorder changing method
    override fun setOrientation(orientation: ScreenOrientation) {
        // Orientation does not trigger a rebuild; the rotation is updated in place on the existing
        // encoder.
        this.settings.orientation = orientation
        updateRotation()
    }

    // recorder changing method
    override fun setVideoSource(source: CameraFacing) {
        this.settings.videoSource = source
        settingsChanged.onNext(Unit)
    }

    /**
     * Applied immediately when an encoder exists and stored for the next rebuild; the rebuild also
     * passes it to setActive.
     */
    override fun setAudioEnabled(enabled: Boolean) {
        this.settings.audioEnabled = enabled
        if (enabled) {
            recorder?.unmuteAudio()
        } else {
            recorder?.muteAudio()
        }
    }

    /**
     * The value is only stored; none of the code here reads speakerVolume.
     */
    override fun setSpeakerVolume(volume: Float) {
        this.settings.speakerVolume = volume
    }

    /**
     * Schedules a debounced rebuild with the settings unchanged.
     */
    override fun reset() {
        settingsChanged.onNext(Unit)
    }


    /**
     * Only events of type 0 change state: status 0 gives STARTED, status 1 gives STOPPED, and
     * statuses 2, 3 and 6 stop the encoder and give ERROR. All other events are only logged.
     */
    private fun handleRecorderEvent2(event: StreamEvent) {
        Crashlytics.log(
            Log.INFO, "LanvarelAudioVideoRecorder",
            "handleRecorderEvent() type=${event.getType()} code=${event.getStatus()} description=${event.getDescription()}"
        )

        if (event.getType() == 0) {
            when (event.getStatus()) {
                0 -> {
                    stateSubject.onNext(RecorderState.STARTED)
                }
                1 -> {
                    stateSubject.onNext(RecorderState.STOPPED)
                }
                2, 3, 6 -> {
                    recorder?.stop()
                    stateSubject.onNext(RecorderState.ERROR)
                }
            }
        }
    }


}
