/*
 * A view model whose two actions each run one Rx query on the io scheduler and send the result to
 * a navigator on the main thread. activate fetches a phone number and skip fetches the user, which
 * is reported to the status provider before navigating to startup. Collaborators arrive through
 * setters and must be set before the action that uses them. Every subscription joins one
 * CompositeDisposable, which onStop clears and onCleared disposes.
 */
package com.dordanix.frogcam.features.mfa.advert

import androidx.lifecycle.ViewModel
import app.arch.binding.optional.DataStreams
import app.session.login.LoginCallback as MfaStatusProvider
import app.session.signout.SignOutView as MfaAdvertNavigator
import app.session.signout.SignOutScreen as MfaAdvertViewModel
import app.session.signout.SignOutItem as MfaAdvertViewModelStringProvider
import app.account.GetPhoneNumberUseCase
import app.account.AccountInfoSource as GetUserUseCase
import io.reactivex.disposables.CompositeDisposable

class MfaAdvertViewModelImpl : ViewModel(), MfaAdvertViewModel {

    /**
     * Collaborators stay nullable; each action returns without doing anything if one it needs is
     * still null.
     */
    private var stringProvider: MfaAdvertViewModelStringProvider? = null
    private var navigator: MfaAdvertNavigator? = null
    private var getPhoneNumberUseCase: GetPhoneNumberUseCase? = null
    private var getUserUseCase: GetUserUseCase? = null
    private var schedulerProvider: DataStreams? = null
    private var statusProvider: MfaStatusProvider? = null

    private val disposables = CompositeDisposable()

    fun setNavigator(navigator: MfaAdvertNavigator?) {
        this.navigator = navigator
    }

    fun setStringProvider(stringProvider: MfaAdvertViewModelStringProvider?) {
        this.stringProvider = stringProvider
    }

    fun setStatusProvider(statusProvider: MfaStatusProvider?) {
        this.statusProvider = statusProvider
    }

    fun setGetUserUseCase(getUserUseCase: GetUserUseCase?) {
        this.getUserUseCase = getUserUseCase
    }

    fun setGetPhoneNumberUseCase(getPhoneNumberUseCase: GetPhoneNumberUseCase?) {
        this.getPhoneNumberUseCase = getPhoneNumberUseCase
    }

    fun setSchedulerProvider(schedulerProvider: DataStreams?) {
        this.schedulerProvider = schedulerProvider
    }

    /**
     * Falls back to an empty string when no string provider has been set.
     */
    override fun getDescriptionText(): String = stringProvider?.getDescription() ?: ""

    override fun activate() {
        // activate needs only these three; statusProvider and getUserUseCase may stay unset.
        val navigator = navigator ?: return
        val schedulerProvider = schedulerProvider ?: return
        val getPhoneNumberUseCase = getPhoneNumberUseCase ?: return

        // subscribeOn runs the query on io wherever it sits in the chain, while observeOn puts
        // every navigator callback on the main thread.
        val disposable = getPhoneNumberUseCase
            .get()
            .observeOn(schedulerProvider.mainThread)
            .subscribeOn(schedulerProvider.io)
            .subscribe({ phoneNumber ->
                navigator.navigateToSelection(phoneNumber)
            },{
                // error
                navigator.navigateToActivation()
            },{
                // finish
                navigator.navigateToActivation()
            })
        disposables.add(disposable)
    }

    override fun skip() {
        val navigator = navigator ?: return
        // skip needs all four collaborators.
        val statusProvider = statusProvider ?: return
        val schedulerProvider = schedulerProvider ?: return
        val getUserUseCase = getUserUseCase ?: return

        val disposable = getUserUseCase
            .get()
            .observeOn(schedulerProvider.mainThread)
            .subscribeOn(schedulerProvider.io)
            .subscribe({ user ->
                statusProvider.onResult(true, user)
                // The status report comes before navigation, so startup follows the report.
                navigator.navigateToStartup()
            }, {
                // Error and completion send no status report but still go to startup.
                navigator.navigateToStartup()
            }, {
                navigator.navigateToStartup()
            })
        disposables.add(disposable)
    }

    override fun onStop() {
        // clear cancels pending queries but keeps the container usable, so actions after a restart
        // can still add to it.
        disposables.clear()
    }

    override fun onStart() {

    }

    override fun onCleared() {
        // After dispose, any later add disposes its subscription at once.
        disposables.dispose()
        super.onCleared()
    }

}
