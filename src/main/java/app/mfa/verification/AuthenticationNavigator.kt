/*
 * Routes the outcomes of the login verification flow. Failures become a dialog, a report of a
 * wrong number opens the support page, and success restarts the app. The activity and fragment
 * manager are used as supplied by BaseVerificationNavigator, and the configuration supplies only
 * the support URL.
 */
package app.mfa.verification

import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.R
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.WebViewActivity
import com.dordanix.frogcam.base.api.data.config.AppConfiguration
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder
import app.mfa.verification2.BaseVerificationNavigator
import com.dordanix.frogcam.startup.StartupActivity

internal class AuthenticationNavigator(
    activity: BaseActivity,
    fragmentManager: FragmentManager,
    private val appConfiguration: AppConfiguration
) : BaseVerificationNavigator(activity, fragmentManager) {

    override fun showError(error: Throwable) {
        // The dialog is built from the throwable itself, so its content depends on the error it
        // receives.
        val dialog = CloudExceptionDialogBuilder(error, activity).build()
        // It is shown with a null tag, so no tag is available for finding or dismissing it later.
        dialog.show(fragmentManager, null)
    }

    // Opens the support page in the in-app web view.
    override fun handleIncorrectNumber() {
        // The keyboard is hidden before the new screen starts so it does not stay open over it.
        activity.hideKeyboard()
        val supportUrl = appConfiguration.supportUrl
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("extra_url", supportUrl)
        intent.putExtra("extra_screen_name", "2FA Login Support")
        activity.startActivity(intent)
    }

    // Restarts the app from the startup screen and closes the current activity.
    override fun navigateAfterVerification() {
        activity.hideKeyboard()
        val intent = Intent(activity, StartupActivity::class.java)
        // Back is disabled before the new activity starts, while the current screen is closing.
        activity.setBackDisabled(true)
        activity.startActivity(intent)
        // This replaces the default transition for the startActivity call just made.
        activity.overridePendingTransition(
            R.anim.fade_in, R.anim.fade_out
        )
        // Finishing after starting keeps this screen out of the back stack behind the startup
        // screen.
        activity.finish()
    }
}
