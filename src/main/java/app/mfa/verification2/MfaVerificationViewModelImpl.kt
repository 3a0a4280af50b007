/*
 * Backs a code-verification screen. The screen or an incoming-code callback pushes a code into a
 * subject, and verify() checks it through the injected use case, reporting success, rejection or
 * errors to the navigator. Collaborators arrive through nullable setters after construction, and
 * each method silently does nothing when one it needs is missing, so the setters must run before
 * onStart. onStart ties the code stream to the verify-enabled flag and starts code listening.
 * onStop clears every subscription, including an in-flight verify or resend, and stops listening.
 */
package app.mfa.verification2

import androidx.lifecycle.ViewModel
import app.arch.binding.optional.DataStreams
import app.verification.VerificationApi as MfaApi
import app.session.device.DeviceView as MfaVerificationNavigator
import app.session.device.DeviceNameValidator as MfaVerificationUseCase
import app.session.device.DeviceScreen as MfaVerificationViewModel
import app.session.device.DeviceInfo as MfaVerificationViewModelStringProvider
import app.session.device.status.DeviceStatusView as MfaOtcHandler
import app.session.device.status.StatusNameSink as MfaOtcResponseHandler
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class MfaVerificationViewModelImpl : ViewModel(), MfaVerificationViewModel, MfaOtcResponseHandler {

    private var navigator: MfaVerificationNavigator? = null
    private var api: MfaApi? = null
    private var verificationUseCase: MfaVerificationUseCase? = null
    private var schedulerProvider: DataStreams? = null
    private var stringProvider: MfaVerificationViewModelStringProvider? = null
    private var eventBuilder: EventBuilder? = null
    private var eventTracker: EventDispatcher? = null
    private var otcHandler: MfaOtcHandler? = null

    private val disposables = CompositeDisposable()

    /**
     * Starts empty, so the enabled flag reads false until a code arrives, and value is normally
     * non-null when verify() reads it.
     */
    private val _verificationCode = BehaviorSubject.createDefault("")
    override fun getVerificationCode(): Subject<String> = _verificationCode

    private val _phoneNumber = BehaviorSubject.createDefault("")
    override fun phoneNumberChanges(): Observable<String> =
            _phoneNumber.distinctUntilChanged()

    /**
     * hide() keeps observers from casting back to the subject and pushing their own values.
     */
    private val _verifyEnabled = BehaviorSubject.createDefault(false)
    override fun isVerifyEnabled(): Observable<Boolean> =
            _verifyEnabled.distinctUntilChanged().hide()

    /**
     * dispose() is final: any disposable added to the container afterwards is disposed at once.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * clear() leaves the container usable, so the next onStart can subscribe again. It also
     * cancels any pending verify or resend request.
     */
    override fun onStop() {
        disposables.clear()
        otcHandler?.stopCodeListening()
    }

    override fun onStart() {
        // When no scheduler provider is set, both the enable-flag subscription and code listening
        // are skipped. For example, a code of "  " gives false and "1234" gives true.
        schedulerProvider?.let { provider ->
            // Verification is enabled as soon as a non-blank code has been entered
            disposables.add(getVerificationCode()
                    .subscribeOn(provider.io)
                    .observeOn(provider.mainThread)
                    .doOnNext { code -> _verifyEnabled.onNext(code.isNotBlank()) }
                    .subscribe())
            otcHandler?.startCodeListening()
        }
    }

    fun setPhoneNumber(phoneNumber: String) {
        _phoneNumber.onNext(phoneNumber)
    }

    override fun handleIncorrectNumber() {
        navigator?.handleIncorrectNumber()
    }

    override fun verify() {
        // Each missing collaborator ends the call silently, with no progress or error shown.
        val nav = navigator ?: return
        val useCase = verificationUseCase ?: return
        val provider = schedulerProvider ?: return
        val builder = eventBuilder ?: return
        val events = eventTracker ?: return

        // Reads the latest code at call time. The result is true on acceptance and false on
        // rejection, and thrown failures go to the error callback.
        useCase.verifyWith(_verificationCode.value ?: return)
                .subscribeOn(provider.io)
                .observeOn(provider.mainThread)
                .doOnSubscribe { _ -> nav.showProgress() }
                .doFinally { nav.hideProgress() }
                .doOnSuccess { nav.hideProgress() }
                .doOnError { nav.hideProgress() }
                .subscribe({ success ->
                    if (success) {
                        // The analytics event is sent only on success, before navigating away.
                        events.report(builder.eventForButtonTapEvent("2FA success", null))
                        nav.navigateAfterVerification()
                    } else {
                        nav.showVerificationFailed()
                    }
                }, { error -> nav.showError(error) })
                .also { disposables.add(it) }
    }

    override fun resendCode() {
        val nav = navigator ?: return
        val provider = schedulerProvider ?: return
        // Without an api nothing runs. Completion carries no value, so only errors reach the
        // screen.
        api?.resendCode()
                ?.subscribeOn(provider.io)
                ?.observeOn(provider.mainThread)
                ?.doOnSubscribe { _ -> nav.showProgress() }
                ?.doOnComplete { nav.hideProgress() }
                ?.doOnTerminate { nav.hideProgress() }
                ?.doOnError { nav.hideProgress() }
                ?.subscribe({ }, { error -> nav.showError(error) })
                ?.also { disposables.add(it) }
    }

    /**
     * Uses the latest number pushed through setPhoneNumber, or an empty string before any.
     */
    override fun getPhoneNumberDescriptionText(): String =
            stringProvider?.getPhoneNumberDescription(_phoneNumber.value ?: "") ?: ""

    override fun getNoCodeReceivedActionText(): String =
            stringProvider?.getNoCodeReceivedAction() ?: ""

    override fun getIncorrectNumberDescriptionText(): String =
            stringProvider?.getIncorrectNumberDescription() ?: ""

    override fun getConfirmationDescriptionText(): String =
            stringProvider?.getConfirmationDescription() ?: ""

    override fun getIncorrectNumberActionText(): String =
            stringProvider?.getIncorrectNumberAction() ?: ""

    override fun getNoCodeReceivedDescriptionText(): String =
            stringProvider?.getNoCodeReceivedDescription() ?: ""

    /**
     * Setters accept null to detach a collaborator, for example the navigator when the view goes
     * away. setApi alone requires a non-null value.
     */
    fun setNavigator(navigator: MfaVerificationNavigator?) {
        this.navigator = navigator
    }

    fun setApi(api: MfaApi) {
        this.api = api
    }

    fun setVerificationUseCase(verificationUseCase: MfaVerificationUseCase?) {
        this.verificationUseCase = verificationUseCase
    }

    fun setSchedulerProvider(schedulerProvider: DataStreams?) {
        this.schedulerProvider = schedulerProvider
    }

    fun setStringProvider(stringProvider: MfaVerificationViewModelStringProvider?) {
        this.stringProvider = stringProvider
    }

    fun setEventBuilder(eventBuilder: EventBuilder?) {
        this.eventBuilder = eventBuilder
    }

    fun setEventTracker(eventTracker: EventDispatcher?) {
        this.eventTracker = eventTracker
    }

    fun setOtcHandler(otcHandler: MfaOtcHandler?) {
        this.otcHandler = otcHandler
    }

    /**
     * Entry point for an automatically received code. The code also feeds the enable-flag stream,
     * and verify runs at once without waiting for a tap.
     */
    override fun onCodeReceived(code: String) {
        getVerificationCode().onNext(code)
        verify()
    }
}
