/*
 * Runs a two-factor verification screen. Collaborators and credentials arrive through setters, and
 * each action quietly does nothing until the pieces it needs are set. The code, typed or pushed in
 * through getVerificationCode or onCodeReceived, lives in a BehaviorSubject that drives the
 * verify-enabled flag while started. verify sends mfaToken plus that code, and resendCode sends
 * userName, password and deviceUuid. On success either one saves the returned token, reports
 * events and navigates on. Subscriptions are cleared in onStop and disposed in onCleared.
 */
package app.mfa.verification

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.arch.binding.optional.DataStreams
import app.arch.binding.token.UserTokenRepository
import app.arch.binding.token.UserTokenService
import app.session.device.DeviceInfo
import app.session.device.DeviceScreen
import app.session.device.DeviceView
import app.session.device.status.DeviceStatusView
import app.session.device.status.StatusNameSink
import app.verification.VerificationApi
import androidx.lifecycle.ViewModel
import com.evvoto.businesslogic.api.CloudException
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * As an androidx ViewModel it keeps the entered code, phone number and token across configuration
 * changes, while the view in navigator is swapped through setNavigator.
 */
class MfaVerificationViewModelImpl : ViewModel(), DeviceScreen, StatusNameSink {

    /**
     * When null, verify, resendCode and handleIncorrectNumber do nothing.
     */
    private var navigator: DeviceView? = null

    private var mfaApi: UserTokenService? = null
    private var userTokenDao: UserTokenRepository? = null
    private var schedulerProvider: DataStreams? = null
    private var stringProvider: DeviceInfo? = null
    private var otcHandler: DeviceStatusView? = null
    private var eventTracker: EventDispatcher? = null
    private var eventBuilder: EventBuilder? = null

    /**
     * The userName, password and deviceUuid fields are read only by resendCode; mfaToken is read
     * by verify and may be replaced when resendCode meets an "mfa_required" failure.
     */
    private var userName: String? = null
    private var password: String? = null
    private var mfaToken: String? = null
    private var deviceUuid: String? = null

    /**
     * clear() in onStop leaves it reusable for the next onStart, while dispose() in onCleared
     * makes RxJava dispose anything added later straight away.
     */
    private val disposables = CompositeDisposable()

    /**
     * The "" default keeps value non-null, so verify's null check on the code only guards the
     * type.
     */
    private val verificationCodeSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * This is the same object typed as Subject, so callers can push text into it with onNext.
     */
    private val verificationCodeObservable: Subject<String> = verificationCodeSubject

    private val phoneNumberSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * A repeated number is not emitted again, for example setPhoneNumber called twice with the
     * same string.
     */
    private val phoneNumber: Observable<String> = phoneNumberSubject.distinctUntilChanged()

    private val verifyEnabledSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Emits only when the flag flips, so typing "1" then "12" yields a single true. hide() keeps
     * callers from casting it back and pushing values.
     */
    private val verifyEnabled: Observable<Boolean> = verifyEnabledSubject.distinctUntilChanged().hide()

    override fun isVerifyEnabled(): Observable<Boolean> = verifyEnabled

    override fun phoneNumberChanges(): Observable<String> = phoneNumber

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    override fun onStart() {
        // Without schedulers nothing is subscribed and code listening is not started either.
        val schedulers = schedulerProvider ?: return

        // Subscribing replays the current code at once, so a code kept across stop and start
        // re-enables the button. A blank code such as "  " gives false.
        disposables.add(
            getVerificationCode()
                .subscribeOn(schedulers.io)
                .observeOn(schedulers.mainThread)
                .doOnNext { verifyEnabledSubject.onNext(it.isNotBlank()) }
                .subscribe()
        )
        otcHandler?.startCodeListening()
    }

    override fun onStop() {
        // This also cancels any verify or resend request still running, and doFinally then hides
        // progress.
        disposables.clear()
        otcHandler?.stopCodeListening()
    }

    /**
     * All eight collaborators and values must be set. The code is taken from the subject's current
     * value and sent even if it is blank.
     */
    override fun verify() {
        val navigator = navigator ?: return
        val formToken = mfaToken ?: return
        val submitApi = mfaApi ?: return
        val userRepository = userTokenDao ?: return
        val formCode = verificationCodeSubject.value ?: return
        val schedulers = schedulerProvider ?: return
        val events = eventTracker ?: return
        val eventFactory = eventBuilder ?: return

        // Progress shows on subscribe and is hidden on success, on error and again in doFinally,
        // which also covers disposal. Events and navigation happen only after saveUserToken
        // completes; any failure, in the request or the save, goes to ErrorConsumer.
        disposables.add(
            submitApi.requestUserToken(formToken, formCode)
                .subscribeOn(schedulers.io)
                .observeOn(schedulers.mainThread)
                .doOnSubscribe { navigator.showProgress() }
                .doOnSuccess { navigator.hideProgress() }
                .doOnError { navigator.hideProgress() }
                .doFinally { navigator.hideProgress() }
                .flatMapCompletable { userRepository.saveUserToken(it) }
                .subscribe(
                    {
                        events.report(eventFactory.eventForButtonTapEvent("2FA success", null))
                        events.report(eventFactory.eventForLoginSuccess())
                        navigator.navigateAfterVerification()
                    },
                    ErrorConsumer(navigator)
                )
        )
    }

    /**
     * onNext updates the BehaviorSubject synchronously, so the verify call that follows already
     * reads the new code.
     */
    override fun onCodeReceived(code: String) {
        getVerificationCode().onNext(code)
        verify()
    }

    override fun getVerificationCode(): Subject<String> = verificationCodeObservable

    /**
     * Repeats the credential request. A plain success is handled like verify, and the only special
     * case is an "mfa_required" failure.
     */
    override fun resendCode() {
        val navigator = navigator ?: return
        val userName = userName ?: return
        val password = password ?: return
        val mfaApi = mfaApi ?: return
        val userDao = userTokenDao ?: return
        val deviceUuid = deviceUuid ?: return
        val schedulers = schedulerProvider ?: return
        val events = eventTracker ?: return
        val notificationsFactory = eventBuilder ?: return

        disposables.add(
            mfaApi.requestUserToken(userName, password, deviceUuid)
                .subscribeOn(schedulers.io)
                .observeOn(schedulers.mainThread)
                .doOnSubscribe { navigator.showProgress() }
                .doOnSuccess { navigator.hideProgress() }
                .doOnError { navigator.hideProgress() }
                .doFinally { navigator.hideProgress() }
                .flatMapCompletable { userDao.saveUserToken(it) }
                .subscribe(
                    {
                        events.report(notificationsFactory.eventForButtonTapEvent("2FA success", null))
                        events.report(notificationsFactory.eventForLoginSuccess())
                        navigator.navigateAfterVerification()
                    },
                    { t ->
                        val cloudException = t as? CloudException
                        // Any error that is not a CloudException leaves failure null and falls
                        // through to showError.
                        val failure = cloudException?.failure

                        // The server asks for another MFA step: keep the new phone number and token
                        if(failure != null && failure.code == "mfa_required") {
                            // Each value falls back in turn: the server's value, then the current
                            // one, then "". If the failure has no phone number, the shown number
                            // stays the same.
                            val newPhoneNumber = failure.phoneNumber ?: phoneNumberSubject.value ?: ""
                            val newMfaToken = failure.mfaToken ?: mfaToken ?: ""
                            setPhoneNumber(newPhoneNumber)
                            setMfaToken(newMfaToken)
                        } else {
                            navigator.showError(t)
                        }
                    }
                )
        )
    }

    /**
     * Passes the current phone number into the description. Each text getter returns "" when no
     * stringProvider is set.
     */
    override fun getPhoneNumberDescriptionText(): String = stringProvider?.getPhoneNumberDescription(phoneNumberSubject.value ?: "") ?: ""

    override fun getIncorrectNumberDescriptionText(): String = stringProvider?.getIncorrectNumberDescription() ?: ""

    override fun getNoCodeReceivedDescriptionText(): String = stringProvider?.getNoCodeReceivedDescription() ?: ""

    override fun getIncorrectNumberActionText(): String = stringProvider?.getIncorrectNumberAction() ?: ""

    override fun getNoCodeReceivedActionText(): String = stringProvider?.getNoCodeReceivedAction() ?: ""

    override fun getConfirmationDescriptionText(): String = stringProvider?.getConfirmationDescription() ?: ""

    override fun handleIncorrectNumber() {
        navigator?.handleIncorrectNumber()
    }

    fun onUnhandled(verificationApi: VerificationApi?) {

    }

    /**
     * The setters must be called before onStart, verify or resendCode. Passing null switches off
     * the actions that need that collaborator.
     */
    fun setNavigator(navigator: DeviceView?) {
        this.navigator = navigator
    }

    fun setStringProvider(stringProvider: DeviceInfo?) {
        this.stringProvider = stringProvider
    }

    fun setOtcHandler(otcHandler: DeviceStatusView?) {
        this.otcHandler = otcHandler
    }

    fun setMfaApi(mfaApi: UserTokenService?) {
        this.mfaApi = mfaApi
    }

    /**
     * Observers of phoneNumberChanges see the value only when it differs from the last one.
     */
    fun setPhoneNumber(phoneNumber: String) {
        phoneNumberSubject.onNext(phoneNumber)
    }

    fun setUserTokenDao(userTokenDao: UserTokenRepository?) {
        this.userTokenDao = userTokenDao
    }

    fun setSchedulerProvider(schedulerProvider: DataStreams?) {
        this.schedulerProvider = schedulerProvider
    }

    fun setEventTracker(eventTracker: EventDispatcher?) {
        this.eventTracker = eventTracker
    }

    fun setEventBuilder(eventBuilder: EventBuilder?) {
        this.eventBuilder = eventBuilder
    }

    fun setUserName(userName: String) {
        this.userName = userName
    }

    fun setPassword(password: String) {
        this.password = password
    }

    /**
     * resendCode also calls this, so the next verify uses the token from the latest "mfa_required"
     * failure.
     */
    fun setMfaToken(mfaToken: String) {
        this.mfaToken = mfaToken
    }

    fun setDeviceUuid(deviceUuid: String) {
        this.deviceUuid = deviceUuid
    }
}
