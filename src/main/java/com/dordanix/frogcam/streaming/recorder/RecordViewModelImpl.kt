/*
 * Drives a recording screen. Setters inject use cases, a navigator and the application context.
 * onStart checks camera and microphone permissions and, once both are granted, wires the recorder
 * to certificates, the current device's stream source and a ping stream. A second subscription
 * maps recorder states to whether the record button may toggle, exposed through
 * canToggleRecorderState and observeEnabled. onStop clears the subscriptions and releases the
 * recorder, so each onStart builds the chains again, while onCleared disposes them for good.
 */
package com.dordanix.frogcam.streaming.recorder

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.dordanix.frogcam.base.api.data.device.Device
import com.dordanix.frogcam.features.device.GetCurrentDeviceUseCase
import app.device.streams.GetDeviceStreamsUseCase
import com.dordanix.frogcam.features.device.RegisterCurrentDeviceUseCase
import app.certificate.certificateStrings
import feature.security.certificate.GetCertificatesUseCase
import feature.streaming.recorder.PingRecordDeviceUseCase
import com.evvoto.businesslogic.features.streaming.recorder.RecordNavigator
import feature.streaming.recorder.Recorder
import feature.streaming.recorder.RecorderState
import app.model.ScreenOrientation
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class RecordViewModelImpl : ViewModel(), RecordViewModel {

    /**
     * Each dependency stays null until its setter runs, and onStart builds no recorder chain
     * unless all of them and the recorder are set.
     */
    private var getCertificatesUseCase: GetCertificatesUseCase? = null
    private var getCurrentDeviceUseCase: GetCurrentDeviceUseCase? = null
    private var registerCurrentDeviceUseCase: RegisterCurrentDeviceUseCase? = null
    private var getDeviceStreamsUseCase: GetDeviceStreamsUseCase? = null
    private var pingRecordDeviceUseCase: PingRecordDeviceUseCase? = null

    private var navigator: RecordNavigator? = null

    private var context: Context? = null

    var recorder: Recorder? = null

    /**
     * Remembers that permissions were already passed to the navigator once, so a later onStart
     * still missing them calls navigator.clear() instead of passing them again.
     */
    private var permissionsRequested = false
    /**
     * Tracks the toggle locally rather than from the recorder's reported state; onStop resets it
     * so the next click calls start.
     */
    private var recorderStarted = false

    private val disposables = CompositeDisposable()

    /**
     * Starts at false, so observers see a disabled toggle until the recorder emits a state.
     */
    private val canToggleRecorderStateSubject = BehaviorSubject.createDefault(false)
    val canToggleRecorderState: Observable<Boolean> = canToggleRecorderStateSubject.hide()

    override fun attachRecorder(recorder: Recorder) {
        this.recorder = recorder
    }

    override fun observeEnabled(): Observable<Boolean> = canToggleRecorderState

    fun setNavigator(navigator: RecordNavigator?) {
        this.navigator = navigator
    }

    fun setContext(context: Context) {
        // Only the application context is kept, because a ViewModel can outlive the activity that
        // supplied the context.
        this.context = context.applicationContext
    }

    fun setGetCertificatesUseCase(useCase: GetCertificatesUseCase?) {
        getCertificatesUseCase = useCase
    }

    fun setGetCurrentDeviceUseCase(useCase: GetCurrentDeviceUseCase?) {
        getCurrentDeviceUseCase = useCase
    }

    fun setRegisterCurrentDeviceUseCase(useCase: RegisterCurrentDeviceUseCase?) {
        registerCurrentDeviceUseCase = useCase
    }

    fun setGetDeviceStreamsUseCase(useCase: GetDeviceStreamsUseCase?) {
        getDeviceStreamsUseCase = useCase
    }

    fun setPingRecordDeviceUseCase(useCase: PingRecordDeviceUseCase?) {
        pingRecordDeviceUseCase = useCase
    }

    override fun onStop() {
        // clear, unlike dispose, leaves the container usable so the next onStart can add new
        // subscriptions.
        disposables.clear()
        recorder?.release()
        recorderStarted = false
    }

    override fun onStart() {
        // Without a navigator or context onStart returns silently, so both setters must run before
        // it.
        val navigator = navigator ?: return
        val context = context ?: return

        val missingPermissions = notGrantedPermissions(context)
        // Nothing below runs while any required permission is missing.
        if (missingPermissions.isNotEmpty()) {
            if (permissionsRequested) {
                navigator.clear()
            } else {
                permissionsRequested = true
                navigator.setDevices(missingPermissions)
            }
            return
        }

        val r = recorder
        val getCurrentDevice = getCurrentDeviceUseCase
        val registerCurrentDevice = registerCurrentDeviceUseCase
        val getDeviceStreams = getDeviceStreamsUseCase
        val pingRecordDevice = pingRecordDeviceUseCase
        val getCertificates = getCertificatesUseCase
        if (r != null
            && getCurrentDevice != null
            && registerCurrentDevice != null
            && getDeviceStreams != null
            && pingRecordDevice != null
            && getCertificates != null
        ) {
            // Steps run in order: certificate strings go to the recorder, then the current device
            // is read or registered, its stream URLs become the recorder source followed by reset,
            // and the device's uuid drives the ping stream. toSingleDefault carries the device
            // past the Completable. Any failure ends the chain, and only its message is printed.
            disposables.add(
                getCertificates.fetchCertificates()
                    .map { it.certificateStrings() }
                    .doOnSuccess { r.setDevices(it) }
                    .flatMap { getInitialDevice(getCurrentDevice, registerCurrentDevice) }
                    .flatMap { device ->
                        getDeviceStreams.fetchStreamUrls(device)
                            .flatMapCompletable { Completable.fromCallable { r.setSource(it); r.reset() } }
                            .toSingleDefault(device)
                    }
                    .flatMapObservable { pingRecordDevice.observePing(it.uuid) }
                    .subscribe({
                        println("### ping result $it")
                    }, {
                        println("### ${it.localizedMessage}")
                    })
            )

            disposables.add(
                r.observeState()
                    .subscribe {
                        println("### State changed to: $it")
                        // INITIALIZED, STOPPED and STARTED enable the toggle; any other state
                        // disables it.
                        when (it) {
                            RecorderState.INITIALIZED,
                            RecorderState.STOPPED,
                            RecorderState.STARTED -> canToggleRecorderStateSubject::onNext.invoke(true)
                            else -> canToggleRecorderStateSubject::onNext.invoke(false)
                        }
                    }
            )
        }
    }

    override fun onCleared() {
        // After dispose, the container disposes anything added to it straight away, so
        // subscriptions from a later onStart would end at once.
        disposables.dispose()
        super.onCleared()
    }

    override fun onRecordClick() {
        // Does nothing when no recorder is attached, leaving recorderStarted unchanged.
        recorder?.let {
            recorderStarted = if (recorderStarted) {
                it.stop()
                false
            } else {
                it.start()
                true
            }
        }
    }

    fun updateOrientation(orientation: ScreenOrientation) {
    }

    private fun getInitialDevice(
        getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
        registerCurrentDeviceUseCase: RegisterCurrentDeviceUseCase
    ): Single<Device> {
        // register() is called when this chain is built, but its Single is subscribed only if
        // get() completes without a device.
        return getCurrentDeviceUseCase.get().switchIfEmpty(registerCurrentDeviceUseCase.register())
    }

    companion object {
        private val REQUIRED_PERMISSIONS = listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * Returns the required permissions not yet granted, in list order; for example, with camera
     * granted and audio denied it returns only RECORD_AUDIO, and an empty list lets onStart
     * proceed.
     */
    private fun notGrantedPermissions(context: Context): List<String> {
        val permissions = mutableListOf<String>()

        REQUIRED_PERMISSIONS.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(it)
            }
        }

        return permissions
    }
}
