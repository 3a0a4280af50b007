/*
 * Lets the user pick a phone number for verification, then requests a code and moves on to the
 * next screen. Collaborators are injected through setters after construction, and selectNumber
 * does nothing until the navigator, api and scheduler provider are all set. The number lives in a
 * BehaviorSubject that setPhoneNumber feeds and that is exposed for observation. Every send
 * request is tracked in one CompositeDisposable.
 */
package app.mfa.selection

import androidx.lifecycle.ViewModel
import app.arch.binding.optional.DataStreams
import app.verification.VerificationApi as MfaApi
import app.session.register.RegisterView as MfaSelectionNavigator
import app.session.register.RegisterScreen as MfaSelectionViewModel
import app.session.register.RegisterItem as MfaSelectionViewModelStringProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class SelectionViewModelImpl : ViewModel(), MfaSelectionViewModel {

    private var navigator: MfaSelectionNavigator? = null
    private var stringProvider: MfaSelectionViewModelStringProvider? =null
    private var api: MfaApi? = null
    private var schedulerProvider: DataStreams? = null

    /**
     * Clearing it in onStop cancels pending requests but still accepts later ones; disposing it in
     * onCleared makes it reject further additions.
     */
    private val disposables = CompositeDisposable()

    /**
     * Starts as an empty string, so selecting before setPhoneNumber sends that empty value.
     */
    private val phoneNumberSubject = BehaviorSubject.createDefault("")
    override val phoneNumber: Subject<String> = phoneNumberSubject

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun setNavigator(navigator: MfaSelectionNavigator?) {
        this.navigator = navigator
    }

    fun setPhoneNumber(phoneNumber: String){
        this.phoneNumberSubject.onNext(phoneNumber)
    }

    /**
     * Falls back to an empty string when no string provider is set, as getTitleText does.
     */
    override fun getDescriptionText(): String {
        return stringProvider?.getDescription() ?: ""
    }

    override fun enterNumber() {
        navigator?.navigateToActivation()
    }

    override fun getTitleText(): String {
        return stringProvider?.getTitle() ?: ""
    }

    override fun selectNumber() {
        val navigator = navigator ?: return
        val api = api ?: return
        val schedulerProvider = schedulerProvider ?: return
        val phoneNumber = phoneNumberSubject.value ?: return

        // The request runs on the io scheduler with callbacks on the main thread, and progress
        // shows on subscribe and hides when it ends. On completion it navigates to verification
        // with the same number; on error it calls showError.
        disposables.add(api.sendCode(phoneNumber)
            .subscribeOn(schedulerProvider.io)
            .observeOn(schedulerProvider.mainThread)
            .doOnSubscribe { navigator.showProgress() }
            .doOnError { navigator.hideProgress() }
            .doOnComplete { navigator.hideProgress() }
            .doFinally { navigator.hideProgress() }
            .subscribe(
                { navigator.navigateToVerification(phoneNumber) },
                { throwable -> navigator.showError(throwable) }
            )
        )
    }

    fun setStringProvider(stringProvider: MfaSelectionViewModelStringProvider?) {
        this.stringProvider = stringProvider
    }

    fun setApi(api: MfaApi?){
        this.api = api
    }

    fun setSchedulerProvider(schedulerProvider: DataStreams?) {
        this.schedulerProvider = schedulerProvider
    }


    override fun onStop() {
        disposables.clear()
    }

    override fun onStart() {
    }
}
