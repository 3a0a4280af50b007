/*
 * Base fragment for verification screens that gets its view and view model from Koin, with
 * subclasses supplying the DI name and the navigator. The phone number lives in the fragment
 * arguments, so it is kept when Android recreates the fragment. Once the view exists, the
 * activity's status view is linked to the view model if both implement the needed interfaces. On
 * every resume, the title and action bar are set again.
 */
package app.mfa.verification2

import android.os.Bundle
import android.view.View
import app.drawable.MvvmFragment
import com.dordanix.frogcam.R
import app.session.device.DeviceView as MfaVerificationNavigator
import app.session.device.DevicePresenter as MfaVerificationView
import app.session.device.DeviceScreen as MfaVerificationViewModel
import app.session.device.status.DeviceStatusView
import app.session.device.status.StatusNameSink
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

abstract class MfaVerificationBaseFragment : MvvmFragment<MfaVerificationViewModel, MfaVerificationView>() {

    abstract fun getDiName(): String

    /**
     * Returns an empty string when there are no arguments or the key is absent.
     */
    var phoneNumber: String
        get() = arguments?.getString(KEY_PHONE_NUMBER) ?: ""
        /**
         * Reuses the existing bundle or creates one. setArguments is rejected once the fragment's
         * state has been saved, so set this value before then.
         */
        protected set(phoneNumber) {
            val arguments = arguments ?: Bundle()
            arguments.putString(KEY_PHONE_NUMBER, phoneNumber)
            setArguments(arguments)
        }

    abstract fun createNavigator(): MfaVerificationNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        baseActivity?.setTitle(R.string.mfa_title)
        baseActivity?.showActionBar()
    }

    override fun onViewCreated(container: View, savedInstanceState: Bundle?) {
        super.onViewCreated(container, savedInstanceState)

        // Both checks are safe casts; if either type does not match, nothing is linked and no
        // error is raised.
        val statusView = activity as? DeviceStatusView
        if (statusView != null) {
            val statusNameSink = viewModel as? StatusNameSink
            if (statusNameSink != null) {
                statusView.setCodeHandler(statusNameSink)
            }
        }
    }

    override fun createView(): MfaVerificationView {
        // without a view, the exception object itself is handed over as the parameter
        val rootView: Any = view ?: IllegalStateException("view not yet loaded!")
        // The root view, or the exception when there is none, is the only parameter passed to the
        // Koin lookup.
        return get { parametersOf(rootView) }
    }

    override fun createViewModel(): MfaVerificationViewModel {
        // The named "Verification" definition receives this fragment, a navigator newly created by
        // createNavigator on each call, and the subclass's DI name.
        return get("Verification") { parametersOf(this, createNavigator(), getDiName()) }
    }

    companion object {
        private const val KEY_PHONE_NUMBER = "phone_number"
    }

}
