/*
 * Sends the user out of the 2FA deactivation flow, either to the configured support page in a
 * WebViewActivity or, once verification finishes, back to the MFA settings screen. Both paths hide
 * the keyboard first and act on the activity inherited from the base navigator.
 */
package app.mfa.deactivation

import android.content.Intent
import androidx.fragment.app.FragmentManager
import app.mfa.verification2.BaseVerificationNavigator
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.WebViewActivity
import com.dordanix.frogcam.base.api.data.config.AppConfiguration

class DeactivationNavigator(
    activity: BaseActivity,
    fragmentManager: FragmentManager,
    private val appConfiguration: AppConfiguration
) : BaseVerificationNavigator(activity, fragmentManager) {

    fun openSupport() {
        with(activity) {
            hideKeyboard()
            val url = appConfiguration.supportUrl
            // The URL and screen name are passed as intent extras under these literal keys.
            val intent = Intent(activity, WebViewActivity::class.java)
                .putExtra("extra_url", url)
                .putExtra("extra_screen_name", "2FA Deactivation Support")
            startActivity(intent)
        }
    }

    override fun navigateAfterVerification() {
        with(activity) {
            hideKeyboard()
            popToFragment("MFA_SETTINGS_FRAGMENT")
        }
    }

}
