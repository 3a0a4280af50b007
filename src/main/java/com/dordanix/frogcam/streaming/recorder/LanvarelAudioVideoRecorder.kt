package com.dordanix.frogcam.streaming.recorder

import android.util.Log
import app.stream.StreamUrls
import app.arch.binding.feature.streaming.recorder.CameraFacing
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
import com.dordanix.frogcam.streaming.recorder2.RecorderSettings
import com.dordanix.frogcam.streaming.views.RecorderPreviewSurfaceView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import net.lanvarel.nanoStream.streamer.NanostreamEvent
import net.lanvarel.nanoStream.streamer.NanostreamException
import net.lanvarel.nanoStream.streamer.Resolution
import net.lanvarel.nanoStream.streamer.b_2
import net.lanvarel.nanoStream.streamer.c_2
import net.lanvarel.nanoStream.streamer.d_2
import net.lanvarel.nanoStream.streamer.i
import net.lanvarel.nanoStream.streamer.j
import net.lanvarel.nanoStream.streamer.m
import net.lanvarel.nanoStream.streamer.nanoStream
import net.lanvarel.nanoStream.streamer.p
import net.lanvarel.nanoStream.streamer.q
import net.lanvarel.nanoStream.streamer.t
import net.lanvarel.nanoStream.streamer.y

class LanvarelAudioVideoRecorder(
    private val license: String,
    private val schedulerProvider: DataStreams,
    private val utils: UrlPathSplitter = UrlPathSplitter()
) : PreviewRecorderScreen {

    private companion object RecorderSettingsFactory {

        fun createStreamSettings(quality: StreamQuality, videoSource: CameraFacing): t {
            return t().apply {
                a(c_2.RATIO_KEEP_INPUT)
                b(15)
                c(2)

                a(if (videoSource == CameraFacing.CAMERA_BACK) {
                    nanoStream.d_2.INTERNAL_BACK
                } else {
                    nanoStream.d_2.INTERNAL_FRONT
                })

                when (quality) {
                    StreamQuality.LOW -> {
                        a(128000)
                        a(Resolution(320, 240))
                    }
                    StreamQuality.MEDIUM -> {
                        a(200000)
                        a(Resolution(480, 360))
                    }
                    StreamQuality.HIGH -> {
                        a(350000)
                        a(Resolution(640, 480))
                    }
                    else -> {
                        // ignored
                    }
                }

            }
        }

        fun createAudioSettings(): d_2 {
            return d_2(1, 65536, 44100)
        }

        fun createVideoSettings(bitrate: Int): b_2 {
            return b_2(
                b_2.a_2.QUALITY_DEGRADE_AND_FRAME_DROP,
                64000, bitrate, 50, 5
            )
        }

    }


    private var preview: RecorderPreviewSurfaceView? = null
    private var recorder: nanoStream? = null
    private var externalVideoSource: StreamRotation? = null

    private val settings = RecorderSettings()
    private val settingsChanged = PublishSubject.create<Unit>()

    private val disposables: CompositeDisposable = CompositeDisposable()

    private val stateSubject = BehaviorSubject.createDefault(RecorderState.NOT_INITIALIZED)
    private val state = stateSubject.distinctUntilChanged().hide()

    private val videoFrameSubject = PublishSubject.create<VideoFrame>()
    private val videoFrame = videoFrameSubject.hide()

    private val audioLevelSubject = PublishSubject.create<Double>()
    private val audioLevel = audioLevelSubject.hide()

    init {
        // init recorder lazily
        disposables.add(settingsChanged
            .debounce(500, TimeUnit.MILLISECONDS, schedulerProvider.data)
            .subscribeOn(schedulerProvider.status)
            .observeOn(schedulerProvider.error)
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


    private fun initRecorder() {
        Crashlytics.log(Log.INFO, "LanvarelAudioVideoRecorder", "initInternal()")
        if (stateSubject.value == RecorderState.TRANSITION) { // skip recorder change
            return
        }

        // stop and release old recorder
        stateSubject.onNext(RecorderState.TRANSITION)
        disposables.add(Completable.fromCallable {
            recorder?.run {
                try {
                    g()
                } catch (e: IllegalStateException) {
                    Crashlytics.logException(e)
                }
                try {
                    d()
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
            val queuePolicy = createVideoSettings(streamSettings.b())

            val url = settings.urls?.rtmpsUrl.orEmpty()
            val names = utils.splitUrl(url)
            val streamName = names.first
            val streamKey = names.second

            val recorderSettings = y().apply {
                a(streamSettings)
                a(settings.audioEnabled)
                a(preview?.holder)
                a(mediaSettings)
                a(queuePolicy)
                c(license)
                a(settings.certificates)
                e(true)
                f(streamName)
                e(streamKey)
                a(m { event -> handleRecorderEvent2(event) })

                val distributionChannelChecker = BuildConfigUtils.getInstance()
                if (distributionChannelChecker.getDistributionChannel() != DistributionChannel.STORE) {
                    a(i.c_2(i.b_2.VERBOSE, 1))
                }
            }
            try {
                recorder = nanoStream(recorderSettings)
            } catch (e: NanostreamException) {
                Crashlytics.logException(e)
                throw e
            }


            recorder?.a(p.c_2 { buffer, size, timeStamp ->
                videoFrameSubject.onNext(VideoFrame(buffer, timeStamp))
            })
            recorder?.a(j.b_2 { value ->
                audioLevelSubject.onNext(value)
            })


            updateRotation()
            if (streamSettings.f() == nanoStream.d_2.EXTERNAL) {
                externalVideoSource = StreamRotation(
                    streamSettings.e().b(),
                    streamSettings.e().a(), 15, preview?.holder
                )

                if (settings.videoSource == CameraFacing.CAMERA_BACK) {
                    externalVideoSource?.setCameraId(0)
                } else {
                    externalVideoSource?.setCameraId(1)
                }
                try {
                    recorder?.a(externalVideoSource)
                } catch (e: NanostreamException) {
                    Crashlytics.logException(e)
                }
            }

            if (settings.audioEnabled) {
                recorder?.h()
            } else {
                recorder?.c()
            }

            recorder?.a(settings.flashEnabled)

        }
            .subscribeOn(schedulerProvider.status)
            .observeOn(schedulerProvider.error)
            .doOnComplete {
                stateSubject.onNext(RecorderState.INITIALIZED)
            }
            .doOnError {
                stateSubject.onNext(RecorderState.ERROR)
            }
            .subscribe())
    }

    private fun releaseRecorder() {
        stateSubject.onNext(RecorderState.TRANSITION)
        disposables.add(Completable.fromCallable {
            try {
                recorder?.g()
            } catch (e: IllegalStateException) {
                Crashlytics.logException(e)
            }

            externalVideoSource?.stop()
            externalVideoSource?.release()
            recorder?.d()
        }
            .subscribeOn(schedulerProvider.status)
            .observeOn(schedulerProvider.error)
            .doOnComplete {
                recorder = null
                disposables.dispose()
                stateSubject.onNext(RecorderState.NOT_INITIALIZED)
            }
            .subscribe())
    }

    private fun startRecorder() {
        recorder?.let { recorder ->
            if (stateSubject.value == RecorderState.TRANSITION || stateSubject.value == RecorderState.STARTED) {
                return
            }

            stateSubject.onNext(RecorderState.TRANSITION)
            disposables.add(Completable.fromCallable {
                try {
                    recorder.b()
                    recorder.f()
                } catch (e: NanostreamException) {
                    val code = e.a()
                    Crashlytics.log(Log.INFO, "LanvarelAudioVideoRecorder", "start() code=$code")
                    Crashlytics.logException(e)
                    if (code == 212 || code == 213) {
                        stateSubject.onNext(RecorderState.ERROR_SSL)
                    } else {
                        stateSubject.onNext(RecorderState.ERROR)
                    }
                }
            }
                .subscribeOn(schedulerProvider.status)
                .observeOn(schedulerProvider.error)
                .subscribe())
        }
    }

    private fun stopRecorder() {
        recorder?.let { recorder ->
            val wasStreaming = stateSubject.value == RecorderState.INITIALIZED

            if (stateSubject.value == RecorderState.TRANSITION || stateSubject.value == RecorderState.STOPPED) {
                return
            }

            stateSubject.onNext(RecorderState.TRANSITION)
            disposables.add(Completable.fromCallable(StreamStopCallable(recorder))
                .subscribeOn(schedulerProvider.status)
                .observeOn(schedulerProvider.error)
                .doOnComplete {
                    if (wasStreaming) {
                        stateSubject.onNext(RecorderState.STOPPED)
                    }
                }
                .subscribe())
        }
    }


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

    private fun updateRotation() {
        recorder?.let { recorder ->
            val rotation = when (settings.orientation) {
                ScreenOrientation.PORTRAIT -> q.ROTATION_90
                ScreenOrientation.LANDSCAPE -> q.ROTATION_0
                ScreenOrientation.REVERSE_PORTRAIT -> q.ROTATION_270
                ScreenOrientation.REVERSE_LANDSCAPE -> q.ROTATION_180
            }
            if (stateSubject.value == RecorderState.STARTED) {
                recorder.a(rotation)
            } else {
                updatePreviewVideoSize()
                recorder.a(rotation)
                recorder.b(rotation)
            }
        }
    }


    override fun observeState(): Observable<RecorderState> {
        return state
    }

    override fun observeState2(): Observable<VideoFrame> {
        return videoFrame
    }

    override fun observeLevel(): Observable<Double> {
        return audioLevel
    }

    override fun getRecorder(): VideoSourceFormat? {
        recorder?.run {
            val format = a()
            val width = format.c()
            val height = format.b()
            return VideoSourceFormat(width, height)
        }
        return null
    }

    override fun setFlashEnabled(enabled: Boolean) {
        settings.flashEnabled = enabled
        recorder?.a(enabled)
    }

    // recorder changing method
    override fun setUrls(urls: StreamUrls) {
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
        this.settings.orientation = orientation
        updateRotation()
    }

    // recorder changing method
    override fun setVideoSource(source: CameraFacing) {
        this.settings.videoSource = source
        settingsChanged.onNext(Unit)
    }

    override fun setAudioEnabled(enabled: Boolean) {
        this.settings.audioEnabled = enabled
        if (enabled) {
            recorder?.h()
        } else {
            recorder?.c()
        }
    }

    override fun setSpeakerVolume(volume: Float) {
        this.settings.speakerVolume = volume
    }

    override fun reset() {
        settingsChanged.onNext(Unit)
    }


    private fun handleRecorderEvent2(event: NanostreamEvent) {
        Crashlytics.log(
            Log.INFO, "LanvarelAudioVideoRecorder",
            "handleRecorderEvent() type=${event.f()} code=${event.a()} description=${event.b()}"
        )

        if (event.f() == 0) {
            when (event.a()) {
                0 -> {
                    stateSubject.onNext(RecorderState.STARTED)
                }
                1 -> {
                    stateSubject.onNext(RecorderState.STOPPED)
                }
                2, 3, 6 -> {
                    recorder?.g()
                    stateSubject.onNext(RecorderState.ERROR)
                }
            }
        }
    }


}
