/*
 * Base fragment for MFA activation screens. It resolves a SignInScreen and a SignInPresenter from
 * Koin and passes each subclass's navigator into the SignInScreen. It also sets the MFA title and
 * shows the action bar on every resume.
 */
package app.mfa.activation

import android.os.Bundle
import app.drawable.MvvmFragment
import app.drawable.StringResources
import app.session.signin.SignInPresenter
import app.session.signin.SignInScreen
import app.session.signin.SignInView
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

abstract class MfaActivationBaseFragment : MvvmFragment<SignInScreen, SignInPresenter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This opts the fragment in to options-menu callbacks.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume, so coming back from another screen restores it.
        baseActivity?.setTitle(StringResources.mfa_title)
        baseActivity?.showActionBar()
    }

    // Without a view, the exception object itself is handed over as the parameter.
    override fun createView(): SignInPresenter = (getView() ?: IllegalStateException("view not yet loaded!"))
            .let { get(parameters = { parametersOf(it) }) }

    /**
     * Each call hands Koin this fragment and a navigator freshly made by createNavigator.
     */
    override fun createViewModel(): SignInScreen =
            get(parameters = { parametersOf(this, createNavigator()) })

    /**
     * Subclasses supply the SignInView that is passed to the SignInScreen.
     */
    abstract fun createNavigator(): SignInView

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
