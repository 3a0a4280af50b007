package com.dordanix.frogcam.player.utils;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import app.certificate.CertificateUtilsKt;
import app.drawable.FrogCamApplication;
import app.stream.StreamUrls;

import com.crashlytics.android.Crashlytics;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.service.EventService;
import com.dordanix.frogcam.streaming.motion.UrlPathSplitter;

import feature.security.certificate.GetCertificatesUseCase;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;

import net.lanvarel.nanoStream.streamer.AudioConfig;
import net.lanvarel.nanoStream.streamer.NanoStreamer;
import net.lanvarel.nanoStream.streamer.StreamerSettings;

import org.koin.java.standalone.KoinJavaComponent;

/**
 * Push-to-talk of the live player. {@link #prepare(Device)} fetches the camera's talk-back address; while the talk
 * button is held ({@link #startRecording()} until {@link #stopRecording()}) the microphone is published to it as an
 * audio-only RTMP stream, which the camera plays. A press shorter than {@link #MINIMUM_TIME_MS} fails, and after
 * {@link #MAXIMUM_TIME_MS} the recording ends by itself. The streamer is driven on one background thread.
 */
public class AudioRecorder {
    public static final long MINIMUM_TIME_MS = 1000;
    public static final long MAXIMUM_TIME_MS = 30000;

    public enum State { Disabled, Preparing, Ready, Recording, Transmitting }

    public interface Listener {
        void onAudioRecorderMaximumTimeReached();

        void onAudioRecorderMinimumTimeReached();

        void onAudioRecorderRecordingFailed(AudioRecorderErrors.RecordingError error);

        void onAudioRecorderStateChanged(State state);

        void onAudioRecorderTransmissionSucceeded();

        void onAudioRecorderTransmissionFailed(Throwable cause);
    }

    private final Listener listener;
    private final Handler handler;
    private final EventService audioService = new ApiFactory(TokenType.USER_TOKEN).createApi(EventService.class);
    private final GetCertificatesUseCase certificates = KoinJavaComponent.get(GetCertificatesUseCase.class);
    private final CompositeDisposable disposables = new CompositeDisposable();
    private State state = State.Disabled;
    private StreamUrls urls;
    private NanoStreamer streamer;
    private long startTime;

    public AudioRecorder(Context context, Listener listener) {
        this.listener = listener;
        this.handler = new Handler(context.getMainLooper());
    }

    public State getState() {
        return state;
    }

    /** Enables push-to-talk for the device: fetches where its talk-back audio is published. */
    public void prepare(Device device) {
        disable();
        setState(State.Preparing);
        disposables.add(audioService.getPublishAudioUrl(device.getUuid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    urls = result;
                    setState(State.Ready);
                }, error -> {
                    setState(State.Disabled);
                    listener.onAudioRecorderRecordingFailed(AudioRecorderErrors.RecordingError.Prepare);
                }));
    }

    /** Stops any recording and turns push-to-talk off. */
    public void disable() {
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        urls = null;
        Completable.fromAction(this::release).subscribeOn(Schedulers.single()).onErrorComplete().subscribe();
        setState(State.Disabled);
    }

    public void startRecording() {
        if (state != State.Ready) return;
        startTime = SystemClock.elapsedRealtime();
        setState(State.Recording);
        handler.postDelayed(listener::onAudioRecorderMinimumTimeReached, MINIMUM_TIME_MS);
        handler.postDelayed(() -> {
            listener.onAudioRecorderMaximumTimeReached();
            stopRecording();
        }, MAXIMUM_TIME_MS);

        final String url = urls.getRtmpsUrl() == null ? "" : urls.getRtmpsUrl();
        disposables.add(Completable.fromAction(() -> {
            Pair<String, String> names = new UrlPathSplitter().splitUrl(url);
            StreamerSettings settings = new StreamerSettings();
            settings.setEnabled(false);
            settings.setActive(true);
            settings.setMediaConfig(new AudioConfig(1, 65536, 44100));
            settings.setUri(FrogCamApplication.getInstance().getSettings().getPlayerLicense());
            settings.setCertificates(CertificateUtilsKt.certificateStrings(certificates.fetchCertificates().blockingGet()));
            settings.setStreamName(names.getFirst());
            settings.setStreamKey(names.getSecond());
            settings.setListener(event -> Crashlytics.log(Log.INFO, "AudioRecorder", "onStreamEvent() " + event.getDescription()));
            streamer = new NanoStreamer(settings);
            streamer.initialize();
            streamer.start();
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
        }, error -> {
            boolean created = streamer != null;
            Completable.fromAction(this::release).subscribeOn(Schedulers.single()).onErrorComplete().subscribe();
            handler.removeCallbacksAndMessages(null);
            if (state == State.Recording) setState(State.Ready);
            listener.onAudioRecorderRecordingFailed(created ? AudioRecorderErrors.RecordingError.Data : AudioRecorderErrors.RecordingError.Config);
        }));
    }

    public void stopRecording() {
        if (state != State.Recording) return;
        handler.removeCallbacksAndMessages(null);
        final boolean tooShort = SystemClock.elapsedRealtime() - startTime < MINIMUM_TIME_MS;
        setState(State.Transmitting);
        disposables.add(Completable.fromAction(this::release)
                .subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    setState(State.Ready);
                    if (tooShort) {
                        listener.onAudioRecorderRecordingFailed(AudioRecorderErrors.RecordingError.MinimumTime);
                    } else {
                        listener.onAudioRecorderTransmissionSucceeded();
                    }
                }, error -> {
                    setState(State.Ready);
                    listener.onAudioRecorderTransmissionFailed(error);
                }));
    }

    /** Stops and releases the streamer (on the streamer's thread). */
    private void release() throws Exception {
        NanoStreamer current = streamer;
        streamer = null;
        if (current != null) {
            current.stop();
            current.release();
        }
    }

    private void setState(State state) {
        if (this.state == state) return;
        this.state = state;
        listener.onAudioRecorderStateChanged(state);
    }
}
