package app.mfa.verification2

import androidx.lifecycle.ViewModel
import app.arch.binding.optional.DataStreams
import app.verification.VerificationApi as MfaApi
import app.session.device.DeviceView as MfaVerificationNavigator
import app.session.device.DeviceNameValidator as MfaVerificationUseCase
import businesslogic.features.mfa.verification.MfaVerificationViewModel
import businesslogic.features.mfa.verification.MfaVerificationViewModelStringProvider
import businesslogic.features.mfa.verification.otc.MfaOtcHandler
import businesslogic.features.mfa.verification.otc.MfaOtcResponseHandler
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

    private val _verificationCode = BehaviorSubject.createDefault("")
    override val verificationCode: Subject<String> = _verificationCode

    private val _phoneNumber = BehaviorSubject.createDefault("")
    override val phoneNumber: Observable<String> =
            _phoneNumber.distinctUntilChanged()

    private val _verifyEnabled = BehaviorSubject.createDefault(false)
    override val verifyEnabled: Observable<Boolean> =
            _verifyEnabled.distinctUntilChanged().hide()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    override fun onHide() {
        disposables.clear()
        otcHandler?.stop()
    }

    override fun onView() {
        schedulerProvider?.let { provider ->
            // Verification is enabled as soon as a non-blank code has been entered
            disposables.add(verificationCode
                    .subscribeOn(provider.io())
                    .observeOn(provider.ui())
                    .doOnNext { code -> _verifyEnabled.onNext(code.isNotBlank()) }
                    .subscribe())
            otcHandler?.start()
        }
    }

    fun setPhoneNumber(phoneNumber: String) {
        _phoneNumber.onNext(phoneNumber)
    }

    override fun incorrectNumber() {
        navigator?.showIncorrectNumber()
    }

    override fun verify() {
        val nav = navigator ?: return
        val useCase = verificationUseCase ?: return
        val provider = schedulerProvider ?: return
        val builder = eventBuilder ?: return
        val events = eventTracker ?: return

        useCase.verify(_verificationCode.value ?: return)
                .subscribeOn(provider.io())
                .observeOn(provider.ui())
                .doOnSubscribe { _ -> nav.showProgress() }
                .doFinally { nav.hideProgress() }
                .doOnSuccess { nav.hideProgress() }
                .doOnError { nav.hideProgress() }
                .subscribe({ success ->
                    if (success) {
                        events.track(builder.build("2FA success", null))
                        nav.showVerificationSuccess()
                    } else {
                        nav.showVerificationFailure()
                    }
                }, { error -> nav.showError(error) })
                .also { disposables.add(it) }
    }

    override fun resendCode() {
        val nav = navigator ?: return
        val provider = schedulerProvider ?: return
        api?.resendCode()
                ?.subscribeOn(provider.io())
                ?.observeOn(provider.ui())
                ?.doOnSubscribe { _ -> nav.showProgress() }
                ?.doOnComplete { nav.hideProgress() }
                ?.doOnTerminate { nav.hideProgress() }
                ?.doOnError { nav.hideProgress() }
                ?.subscribe({ }, { error -> nav.showError(error) })
                ?.also { disposables.add(it) }
    }

    override fun getPhoneNumberDescriptionText(): String =
            stringProvider?.getPhoneNumberDescriptionText(_phoneNumber.value ?: "") ?: ""

    override fun getResendCodeActionText(): String =
            stringProvider?.getResendCodeActionText() ?: ""

    override fun getIncorrectNumberDescriptionText(): String =
            stringProvider?.getIncorrectNumberDescriptionText() ?: ""

    override fun getConfirmationDescriptionText(): String =
            stringProvider?.getConfirmationDescriptionText() ?: ""

    override fun getContactSupportActionText(): String =
            stringProvider?.getContactSupportActionText() ?: ""

    override fun getNoCodeReceivedDescriptionText(): String =
            stringProvider?.getNoCodeReceivedDescriptionText() ?: ""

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

    override fun onOtc(code: String) {
        verificationCode.onNext(code)
        verify()
    }
}
