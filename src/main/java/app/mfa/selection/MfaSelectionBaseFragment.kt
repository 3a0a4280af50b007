/*
 * Base fragment for the MFA selection screens. It keeps the phone number in the fragment
 * arguments, turns on the options menu, and sets the title and action bar on each resume. Koin
 * builds the view model from this fragment and the subclass's createNavigator, and builds the view
 * from the fragment's root view.
 */
package app.mfa.selection

import android.os.Bundle
import app.drawable.MvvmFragment
import com.dordanix.frogcam.R
import app.session.register.RegisterView as MfaSelectionNavigator
import app.session.register.RegisterPresenter as MfaSelectionView
import app.session.register.RegisterScreen as MfaSelectionViewModel
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

abstract class MfaSelectionBaseFragment : MvvmFragment<MfaSelectionViewModel, MfaSelectionView>() {
    companion object {
        private const val PHONE_NUMBER = "phone_number"
    }

    /**
     * Returns an empty string when there are no arguments or no number is stored under the key.
     */
    fun getPhoneNumber(): String = arguments?.getString(PHONE_NUMBER) ?: ""

    protected fun setPhoneNumber(phoneNumber: String) {
        // Reuses the existing arguments bundle so that other entries stay in place.
        val bundle = arguments ?: Bundle()
        bundle.putString(PHONE_NUMBER, phoneNumber)
        arguments = bundle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        baseActivity?.setTitle(R.string.mfa_title)
        baseActivity?.showActionBar()
    }

    override fun createViewModel(): MfaSelectionViewModel {

        // A new navigator is created each time the view model is built.
        return get { parametersOf(this, createNavigator()) }
    }

    override fun createView(): MfaSelectionView {
        // Without a view the exception object itself is handed on as the parameter; it is not thrown
        val view = view ?: IllegalStateException("view not yet loaded!")

        return get { parametersOf(view) }
    }

    abstract fun createNavigator(): MfaSelectionNavigator

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
