/*
 * Provides navigation for the advert flow through the SignOutView interface. Two methods push the
 * selection or activation fragment into content_container. The third leaves for StartupActivity.
 */
package com.dordanix.frogcam.features.mfa.advert

import android.content.Intent
import com.dordanix.frogcam.R
import app.session.signout.SignOutView
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.startup.StartupActivity

class MfaAdvertNavigator(private val activity: BaseActivity) : SignOutView {

    override fun navigateToSelection(phoneNumber: String) {
        val fragment = MfaAdvertSelectionFragment.newInstance(phoneNumber)
        activity.pushFragment(R.id.content_container, fragment, "MFA_SELECTION_FRAGMENT")
    }

    override fun navigateToActivation() {
        val fragment = MfaAdvertActivationFragment()
        activity.pushFragment(R.id.content_container, fragment, "MFA_ACTIVATION_FRAGMENT")
    }

    override fun navigateToStartup() {
        val intent = Intent(activity, StartupActivity::class.java)
        // Back is disabled before StartupActivity starts and this activity finishes, which is the
        // same exit sequence that MfaAdvertVerificationNavigator uses.
        activity.setBackDisabled(true)
        activity.startActivity(intent)
        // This is called right after startActivity so that the fade animations apply to this
        // transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        activity.finish()
    }
}
