package com.dordanix.frogcam.streaming.motion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import app.certificate.CertificateUtilsKt;
import org.koin.java.standalone.KoinJavaComponent;
import app.drawable.FrogCamApplication;
import app.model.ScreenOrientation;
import app.arch.binding.optional.DataStreams;

import com.crashlytics.android.Crashlytics;
import com.dordanix.frogcam.base.api.data.Stream;
import com.dordanix.frogcam.base.api.data.device.configuration.DeviceConfiguration;
import com.dordanix.frogcam.base.api.data.device.configuration.FlashLedMode;
import com.dordanix.frogcam.base.api.data.device.configuration.StreamQuality;
import com.dordanix.frogcam.shop.model.BillingInterface;
import com.dordanix.frogcam.streaming.recorder.preview.PreviewRecorderScreen;
import com.dordanix.frogcam.streaming.views.RecorderPreviewSurfaceView;

import feature.security.certificate.GetCertificatesUseCase;
import feature.streaming.recorder.CameraFacing;
import feature.streaming.recorder.RecorderState;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecorderController implements MotionDetectionHandler.AutoFlashCallback {

	private Context context;

	private RecorderListener listener;
	private EventDetectionHandler streamController;

	private FlashLedMode flashState;
	private GetCertificatesUseCase settingsProvider = KoinJavaComponent.get(GetCertificatesUseCase.class);
	private PreviewRecorderScreen recorder = KoinJavaComponent.get(PreviewRecorderScreen.class);
	private DataStreams configStore = KoinJavaComponent.get(DataStreams.class);

	private CompositeDisposable subscriptions = new CompositeDisposable();
	private CompositeDisposable recorderSubscriptions = new CompositeDisposable();

	public RecorderController(Context context, RecorderListener listener) {
		this.context = context;
		this.listener = listener;

		subscriptions.add(recorder.observeState()
				.distinctUntilChanged()
				.debounce(100, TimeUnit.MILLISECONDS, configStore.getMainThread())
				.subscribeOn(configStore.getMainThread())
				.observeOn(configStore.getMainThread())
				.subscribe(this::handleRecorderState, Crashlytics::logException)
		);
	}

	public void disposeSubscriptions(){
		subscriptions.dispose();
		recorderSubscriptions.dispose();
	}

	public void setFlash(boolean isOn) {
		if(hasFlash()){
			recorder.setFlashEnabled(isOn);
		}
	}

	public boolean isFlashOn() {
		if (flashState == null) {
			return false;
		} else {
			switch (flashState) {
				case ON: {
					return true;
				}
				default: {
					return false;
				}
			}
		}
	}

	public void releaseRecorder() {
		Crashlytics.log(Log.INFO, "RecorderHandler", "release()");
		recorder.release();
	}

	public void startRecorder() {
		Crashlytics.log(Log.INFO, "RecorderHandler", "start()");
		recorder.start();
	}

	public void stopRecorder() {
		Crashlytics.log(Log.INFO, "RecorderHandler", "stop()");
		recorder.stop();
	}

	public FlashLedMode toggleFlash() {
		boolean isOn = !isFlashOn();
		recorder.setFlashEnabled(isOn);
		flashState = isOn ? FlashLedMode.ON : FlashLedMode.OFF;

		return flashState;
	}

	public void initSettings2(DeviceConfiguration configuration, Stream stream,
                              RecorderPreviewSurfaceView previewSurface, boolean isPortrait, boolean isSurface90, boolean isBackcamera, String deviceId
	) {
		Crashlytics.log(Log.INFO, "RecorderHandler", "initSettings() isPortrait=" + isPortrait + " surface90=" + isSurface90 + " backcamera=" + isBackcamera);

		if (stream.getPublishingUrls() == null) {
			Crashlytics.logException(new IllegalArgumentException("Device stream publishing urls are null!"));

			if (listener != null) {
				listener.onError();
			}
			return;
		}

		initStreamController(context, recorder, deviceId);

		List<String> certificates = CertificateUtilsKt.certificateStrings(settingsProvider.fetchCertificates().blockingGet());

		ScreenOrientation screenOrientation = getOrientation(isPortrait, isSurface90);
		recorder.setOrientation(screenOrientation);
		recorder.setDevices(certificates);
		recorder.setPreviewSurface(previewSurface);

		applyStreamSettings(configuration);
		applyPublishSettings(configuration, isBackcamera);

		recorder.setSource(stream.getPublishingUrls());

		applyFlashState(flashState);
	}

	public boolean hasFlash() {
	    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

	private ScreenOrientation getOrientation(boolean isPortrait, boolean isLandscape90) {
		ScreenOrientation orientation;
		if (isPortrait) {
			orientation = ScreenOrientation.PORTRAIT;
		} else {
			if (isLandscape90) {
				orientation = ScreenOrientation.LANDSCAPE;
			} else {
				orientation = ScreenOrientation.REVERSE_LANDSCAPE;
			}
		}
		return orientation;
	}


	private void initStreamController(Context context, PreviewRecorderScreen recorder, String deviceId) {
		recorderSubscriptions.clear();
		streamController = new EventDetectionHandler(deviceId, context);
		recorderSubscriptions.add(recorder.observeState2()
				.subscribeOn(configStore.getIo())
				.observeOn(configStore.getMainThread())
				.subscribe(videoFrame -> streamController.onFrame(videoFrame), Crashlytics::logException)
		);
		recorderSubscriptions.add(recorder.observeLevel()
				.subscribeOn(configStore.getIo())
				.observeOn(configStore.getMainThread())
				.subscribe(audioLevel -> streamController.onAudioLevel(audioLevel), Crashlytics::logException)
		);
	}

	private void applyStreamSettings(DeviceConfiguration configuration) {
		boolean isAudioOn = configuration.getAudioEnabled() != null ? configuration.getAudioEnabled() : false;
		int speakerLoudness = configuration.getSpeakerLoudness() != null ? configuration.getSpeakerLoudness() : 5;

		boolean isNoiseDetectionEnabled = false;
		if (configuration.getNoiseDetectionEnabled() != null) {
			isNoiseDetectionEnabled = configuration.getNoiseDetectionEnabled();
		}

		int noiseDetectionSensitivity = 5;
		if (configuration.getNoiseDetectionSensitivity() != null) {
			noiseDetectionSensitivity = configuration.getNoiseDetectionSensitivity();
		}

		// Loudness is given in tenths of the maximum volume
		recorder.setAudioEnabled(isAudioOn);
		recorder.setSpeakerVolume(speakerLoudness / 10f);
		setVolume(speakerLoudness / 10f);

		streamController.setAudioEnabled(isNoiseDetectionEnabled);

		if (isNoiseDetectionEnabled) {
			streamController.setAudioThreshold(noiseDetectionSensitivity);
		}
	}

	private void setVolume(float value) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * value), 0);
	}

	private void applyPublishSettings(DeviceConfiguration configuration, boolean isBackcamera) {
		BillingInterface billing = FrogCamApplication.getInstance().getBilling();

		flashState = configuration.getFlashLedMode() != null ? configuration.getFlashLedMode() : FlashLedMode.OFF;

		StreamQuality streamQuality = configuration.getStreamQuality() != null ? configuration.getStreamQuality() : StreamQuality.MEDIUM;

		if (billing != null) {
			streamQuality = billing.limitQuality(streamQuality);
		}

		switchCamera(isBackcamera);
		recorder.setQuality(streamQuality);

		boolean isMotionEnabled = false;
		if (configuration.getMotionDetectionEnabled() != null) {
			isMotionEnabled = configuration.getMotionDetectionEnabled();
		}

		int motionDetectionSensitivity = 5;
		if (configuration.getMotionDetectionSensitivity() != null) {
			motionDetectionSensitivity = configuration.getMotionDetectionSensitivity();
		}

		streamController.setMotionEnabled(isMotionEnabled);

		if (isMotionEnabled) {
			streamController.updateThresholdPercent(motionDetectionSensitivity);
		}
	}

	private void applyFlashState(FlashLedMode state) {
		switch (state) {
			case OFF: {
				setFlash(false);
				streamController.setAutoFlashCallback(null);
				break;
			}
			case ON: {
				setFlash(true);
				streamController.setAutoFlashCallback(null);
				break;
			}
			default: {
				// Automatic mode: the detection handler switches the flash
				streamController.setAutoFlashCallback(this);
				break;
			}
		}
	}

	@Override
	public void onFlashStateChanged(boolean on) {
		setFlash(on);
	}

	public void switchCamera(Boolean isBackcamera) {
		recorder.setVideoSource(isBackcamera ? CameraFacing.CAMERA_BACK : CameraFacing.CAMERA_FRONT);
	}

	public void changeOrientation2(boolean isPortrait, boolean isLandscape90) {
		Crashlytics.log(Log.INFO, "RecorderHandler", "changeOrientation() isPortrait=" + isPortrait + " surface90=" + isLandscape90);
		recorder.setOrientation(getOrientation(isPortrait, isLandscape90));
	}

	private void handleRecorderState(RecorderState state) {
		Crashlytics.log(Log.INFO, "RecorderHandler", "handleState() state=" + state);

		if (listener == null) {
			return;
		}

		if (streamController != null) {
			streamController.onFrameSize(recorder.getRecorder());
		}

		switch (state) {
			case INITIALIZED: {
				listener.onInitialized();
				break;
			}
			case STARTED: {
				listener.onStarted();
				break;
			}
			case STOPPED: {
				listener.onStopped();
				break;
			}
			case ERROR: {
				listener.onError();
				break;
			}
			case ERROR_SSL: {
				listener.onSslError();
				break;
			}
			case TRANSITION: {
				listener.onTransition();
				break;
			}
		}
	}

	public interface RecorderListener {

		void onStarted();

		void onInitialized();

		void onError();

		void onStopped();

		void onSslError();

	    void onTransition();
    }
}
