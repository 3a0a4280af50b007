/*
 * Backs an MFA settings screen. Its collaborators arrive through nullable setters after
 * construction, and each action exits quietly if one it needs is still missing. onStart syncs the
 * account, then reads it to publish whether MFA is active, and separately loads the phone number;
 * both streams do their work on the io scheduler and deliver results on the main thread. activate
 * and deactivate look up the phone number and pick a navigation target from the result. All
 * subscriptions share one composite, which onStop clears and onCleared disposes.
 */
package app.mfa.settings

import androidx.lifecycle.ViewModel
import app.account.GetAccountUseCase
import app.account.GetPhoneNumberUseCase
import app.account.SyncAccountUseCase
import app.arch.binding.optional.DataStreams
import app.session.reset.ResetView as MfaSettingsNavigator
import app.session.reset.ResetScreen as MfaSettingsViewModel
import app.session.reset.ResetItem as MfaSettingsViewModelStringProvider
import app.verification.VerificationApi as MfaApi
import app.verification.MfaType
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class MfaSettingsViewModelImpl : ViewModel(), MfaSettingsViewModel {

    /**
     * Every dependency is nullable and copied into a local before use, so any call made before the
     * setters run does nothing.
     */
    private var navigator: MfaSettingsNavigator? = null
    private var syncAccountUseCase: SyncAccountUseCase? = null
    private var accountUseCase: GetAccountUseCase? = null
    private var phoneNumberUseCase: GetPhoneNumberUseCase? = null
    private var schedulerProvider: DataStreams? = null
    private var stringProvider: MfaSettingsViewModelStringProvider? = null
    private var api: MfaApi? = null

    /**
     * Clearing the composite keeps it reusable for the next onStart; once disposed, RxJava
     * disposes anything later added to it at once.
     */
    private val disposables = CompositeDisposable()

    private val phoneNumberSubject = BehaviorSubject.create<String>()
    /**
     * The BehaviorSubject replays its latest value to new observers, distinctUntilChanged drops
     * repeats such as the same number pushed by two onStart runs, and hide stops callers from
     * casting back to the subject and emitting.
     */
    override val phoneNumber: Observable<String?> = phoneNumberSubject.distinctUntilChanged()
        .hide()

    private val mfaActivatedSubject = BehaviorSubject.create<Boolean>()
    override val mfaActivated: Observable<Boolean> = mfaActivatedSubject.distinctUntilChanged()
        .hide()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * A found number is passed to deactivation, an error is shown, and an empty result still opens
     * deactivation.
     */
    override fun deactivate() {
        val local = navigator
                    ?: return
        
        val provider = schedulerProvider
            ?: return

        val phoneNumberCase = phoneNumberUseCase ?: return
        
        disposables.add(
            phoneNumberCase
                .get()
                .subscribeOn(provider.io)
                .observeOn(provider.mainThread)
                .subscribe(
                    { phoneNumber ->
                        local.navigateToDeactivation(phoneNumber)
                    },
                    { error ->
                        local.showError(error)
                    },
                    {
                        local.navigateToDeactivation("")
                    }
                )
        )
    }

    override fun changePhoneNumber() {
        navigator?.navigateToChangePhoneNumber()
    }

    /**
     * Only a found number leads to selection; an error or an empty result both fall back to the
     * activation screen.
     */
    override fun activate() {
        val local = navigator
                    ?: return
        
        val provider = schedulerProvider
            ?: return

        val phoneNumberCase = phoneNumberUseCase ?: return

        disposables.add(
            phoneNumberCase
                .get()
                .subscribeOn(provider.io)
                .observeOn(provider.mainThread)
                .subscribe(
                    { phoneNumber ->
                        local.navigateToSelection(phoneNumber)
                    },
                    { error ->
                        local.navigateToActivation()
                    },
                    {
                        local.navigateToActivation()
                    }
                )
        )
    }


    /**
     * Yields an empty string when there is no provider or the provider returns null.
     */
    override fun getMfaDescriptionText(): String {
        val provider = stringProvider
                       ?: return ""

        return provider.getDescription() ?: ""
    }

    /**
     * Cancels in-flight lookups so their results don't reach the navigator while the screen is
     * stopped.
     */
    override fun onStop() {
        disposables.clear()
    }

    /**
     * All five dependencies must be set, otherwise nothing loads and the mfaActivated and
     * phoneNumber streams emit nothing new.
     */
    override fun onStart() {
        val syncAccountUseCase = syncAccountUseCase ?: return
        val accountUseCase = accountUseCase ?: return
        val phoneNumber = phoneNumberUseCase ?: return
        val provider = schedulerProvider ?: return
        val local = navigator ?: return
        
        // andThen subscribes to the account read only after the sync completes, so the read sees
        // synced data; if the sync fails the read never runs and the error goes to showError.
        disposables.add(
            syncAccountUseCase.sync()
                .andThen(accountUseCase.get())
                .subscribeOn(provider.io)
                .observeOn(provider.mainThread)
                .doOnSubscribe {
                    // Progress appears at subscription time, before the sync has started.
                    local.showProgress()
                }
                .doOnTerminate {
                    local.hideProgress()
                }
                .doOnError {
                    local.hideProgress()
                }
                .doOnSuccess {
                    local.hideProgress()
                }
                .doFinally {
                    local.hideProgress()
                }
                .subscribe(
                    { account ->
                        // MFA counts as active for any type other than NONE.
                        mfaActivatedSubject.onNext(account.user.mfaType != MfaType.NONE)
                    },
                    { error ->
                        local.showError(error)
                    },
                    {
                        // The account read finishing without an account sends the user back rather
                        // than leaving the screen empty.
                        local.navigateBack()
                    }
                )
        )

        // Runs independently of the account sync, so the number may arrive before or after the MFA
        // state.
        disposables.add(
            phoneNumber.get()
                .subscribeOn(provider.io)
                .observeOn(provider.mainThread)
                .subscribe(
                    { phone ->
                        phoneNumberSubject.onNext(phone)
                    },
                    { error ->
                        phoneNumberSubject.onNext("")
                    },
                    {
                        // Pushing a value on error and on empty replaces any number an earlier
                        // onStart left in the subject.
                        phoneNumberSubject.onNext("")
                    }
                )
        )
    }

    /**
     * Passing null here makes the navigation actions no-ops again.
     */
    fun setNavigator(navigator: MfaSettingsNavigator?) {
        this.navigator = navigator
    }

    fun setSyncAccountUseCase(syncAccountUseCase: SyncAccountUseCase?) {
        this.syncAccountUseCase = syncAccountUseCase
    }

    fun setGetAccountUseCase(useCase: GetAccountUseCase?) {
        accountUseCase = useCase
    }

    fun setGetPhoneNumberUseCase(useCase: GetPhoneNumberUseCase?) {
        phoneNumberUseCase = useCase
    }

    fun setSchedulerProvider(schedulerProvider: DataStreams?) {
        this.schedulerProvider = schedulerProvider
    }

    fun setStringProvider(provider: MfaSettingsViewModelStringProvider?) {
        stringProvider = provider
    }

    fun setApi(api: MfaApi?) {
        this.api = api
    }


}
