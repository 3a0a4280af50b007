/*
 * Once verification succeeds, hides the keyboard, returns to the fragment named
 * MFA_SETTINGS_FRAGMENT and then shows a short activation toast.
 */
package app.mfa.settings

import android.view.Gravity
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.drawable.AppLayoutIds
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.CustomToast
import app.mfa.verification2.BaseVerificationNavigator

class MfaActivatedNavigator(activity: BaseActivity, fragmentManager: FragmentManager) : BaseVerificationNavigator(activity, fragmentManager) {

    override fun navigateAfterVerification() {
        activity.hideKeyboard()
        activity.popToFragment("MFA_SETTINGS_FRAGMENT")

        val toast = CustomToast(activity, AppLayoutIds.toast_mfa_activated, Toast.LENGTH_SHORT).apply {
            // Zero x and y offsets keep the toast at the exact screen centre.
            setGravity(Gravity.CENTER, 0, 0)
        }
        toast.show()

    }

}
