/*
 * When navigateAfterVerification is called, it shows the toast_mfa_activated toast in the centre
 * of the screen, then opens StartupActivity and finishes the current activity.
 */
package com.dordanix.frogcam.features.mfa.advert

import android.content.Intent
import android.view.Gravity
import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.R
import app.mfa.verification2.BaseVerificationNavigator
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.CustomToast
import com.dordanix.frogcam.startup.StartupActivity

class MfaAdvertVerificationNavigator(
    activity: BaseActivity,
    fragmentManager: FragmentManager
) : BaseVerificationNavigator(activity, fragmentManager) {

    override fun navigateAfterVerification() {
        val toast = CustomToast(activity, R.layout.toast_mfa_activated, 0)
        // Gravity.CENTER with x and y offsets of 0 puts the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()

        val intent = Intent(activity, StartupActivity::class.java)
        // The same exit sequence as MfaAdvertNavigator.navigateToStartup: disable back, start the
        // activity, fade, then finish.
        activity.setBackDisabled(true)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        activity.finish()
    }
}
