package com.dordanix.frogcam.streaming.motion;

import android.util.Log;

import app.certificate.CertificateUtilsKt;
import org.koin.java.standalone.KoinJavaComponent;
import app.drawable.FrogCamApplication;
import app.stream.StreamUrls;

import com.crashlytics.android.Crashlytics;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.service.EventService;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.DistributionChannel;

import feature.player.MediaPlayer;
import feature.security.certificate.GetCertificatesUseCase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.lanvarel.nanoStream.streamer.Logger;

import app.core.main.video.player.nanostream.NanoStreamLivePlayer;

public class AudioController {

	private boolean active = false;

	private MediaPlayer player = null;
	private Device device;
	private GetCertificatesUseCase eventLogger = KoinJavaComponent.get(GetCertificatesUseCase.class);

	private EventService audioService = new ApiFactory(TokenType.USER_TOKEN).createApi(EventService.class);

	private AudioListener listener;
	private CompositeDisposable subscriptions = new CompositeDisposable();
	private List<String> fetchedCertificates;

	public AudioController(AudioListener listener) {
		this.listener = listener;
	}

	private void setUpTwoWayAudio(StreamUrls audioUrl) {
		Crashlytics.log(Log.INFO, "TwoWayAudioHandler", "setUp2WayAudio()");

		String audioId = FrogCamApplication.getInstance().getSettings().getPlayerLicense();

		List<String> certificates = fetchedCertificates;

		// Verbose player logging outside store builds
		Logger.LogLevel LOG_LEVEL = BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE ?
				Logger.LogLevel.VERBOSE : null;
		player = new NanoStreamLivePlayer(audioId, certificates, LOG_LEVEL);
		subscriptions.clear();
		subscriptions.add(player.observeState().subscribe(state -> {
			Crashlytics.log(Log.INFO, "TwoWayAudioHandler", "onPlayerState() state=" + state);
			switch (state) {
				case STOPPED:
				case ERROR: {
					if (active) {
						listener.onStoppedOrError();
					}
					break;
				}
				case ERROR_SSL: {
					listener.onSecureError();
					break;
				}
			}
		}));
		player.prepare(audioUrl, true, false, true);
		player.play();
	}

	private void releasePlayer() {
		active = false;
		subscriptions.clear();
		if (player != null) {
			player.stop();
		}
		if (player != null) {
			player.release();
		}

		player = null;
	}

	public void startTwoWayAudio3(Device device) {
		Crashlytics.log(Log.INFO, "TwoWayAudioHandler", "startTwoWayAudio() device=" + device);
		releasePlayer();
		active = true;
		this.device = device;

		subscribeToAudio();
	}

	public void stopTwoWayAudio() {
		active = false;
		releasePlayer();
	}

	private void subscribeToAudio() {
		subscriptions.add(audioService.getPlayAudioUrl(device.getUuid())
				.observeOn(Schedulers.io())
				.map(urls -> {
					fetchedCertificates = CertificateUtilsKt.certificateStrings(eventLogger.fetchCertificates().blockingGet());
					return urls;
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::setUpTwoWayAudio, t -> listener.onStoppedOrError())
		);
	}

	public interface AudioListener {

		void onStoppedOrError();

		void onSecureError();
	}
}
