/*
 * Backs a phone-number entry screen, enabling its activate action only while the number is
 * non-empty and, on activate, asking the API to send a code before navigating to verification.
 * Collaborators arrive through nullable setters, and each method quietly does nothing or returns
 * an empty string while its collaborator is missing. The setters must run before onStart, which
 * wires the number stream. onStop cancels every subscription, and onCleared ends them for good.
 */
package app.mfa.activation

import androidx.lifecycle.ViewModel
import app.arch.binding.optional.DataStreams
import app.session.signin.SignInView as MfaActivationNavigator
import app.session.signin.SignInScreen as MfaActivationViewModel
import app.session.signin.SignInItem as MfaActivationViewModelStringProvider
import app.verification.VerificationApi as MfaApi
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class MfaActivationViewModelImpl : ViewModel(), MfaActivationViewModel {
    private var navigator: MfaActivationNavigator? = null
    private var api: MfaApi? = null
    private var schedulerProvider: DataStreams? = null
    private var stringProvider: MfaActivationViewModelStringProvider? = null


    /**
     * clear() in onStop lets the next onStart add again, while dispose() in onCleared is final and
     * RxJava disposes anything added afterwards at once.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Starting at "" keeps value non-null, so the button begins disabled.
     */
    private val _phoneNumber: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    override val phoneNumber: Subject<String> = _phoneNumber

    private val _activateEnabled: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Typing "5" then "55" emits true only once, and hide() stops callers casting back to the
     * subject.
     */
    override val activateEnabled: Observable<Boolean> = _activateEnabled
            .distinctUntilChanged()
            .hide()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    override fun onStop() {
        disposables.clear()
    }

    /**
     * If no scheduler provider is set by now, nothing subscribes and the button stays disabled
     * until a later onStart.
     */
    override fun onStart() {
        val schedulerProvider = this.schedulerProvider
        if (schedulerProvider != null)
            disposables
                    .add(phoneNumber
                            .subscribeOn(schedulerProvider.io)
                            .observeOn(schedulerProvider.mainThread)
                            .doOnNext { number -> _activateEnabled.onNext(number.isNotEmpty()) }
                            .subscribe())
    }

    override fun getDescriptionText(): String {
        val stringProvider = stringProvider ?: return ""
        return stringProvider.getDescription() ?: ""
    }

    /**
     * Uses the number held at call time, so navigation gets exactly what was sent; an onStop
     * before the reply cancels it.
     */
    override fun activate() {
        val navigator = navigator ?: return
        val api = api ?: return
        val schedulerProvider = schedulerProvider ?: return

        val number = _phoneNumber.value ?: return

        disposables.add(api.sendCode(number).subscribeOn(schedulerProvider.io)
                .observeOn(schedulerProvider.mainThread)
                .doOnSubscribe { navigator.showProgress() }
                .doOnTerminate { navigator.hideProgress() }
                .doOnError { navigator.hideProgress() }
                .doOnComplete { navigator.hideProgress() }
                .subscribe({ navigator.navigateToVerification(number) })
                { err -> navigator.showError(err) }
        )



    }

    /**
     * Falls back to "" both when no provider is set and when it has no hint.
     */
    override fun getHintText(): String {
        val stringProvider = stringProvider ?: return ""
        return stringProvider.getHint() ?: ""
    }


    fun setNavigator(navigator: MfaActivationNavigator?) {
        this.navigator = navigator
    }

    fun setApi(api: MfaApi?) {
        this.api = api
    }

    fun setSchedulerProvider(schedulerProvider: DataStreams?) {
        this.schedulerProvider = schedulerProvider
    }

    fun setStringProvider(stringProvider: MfaActivationViewModelStringProvider?) {
        this.stringProvider = stringProvider
    }

}
