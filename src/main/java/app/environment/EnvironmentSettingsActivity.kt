/*
 * Shows a settings screen whose preferences are loaded from the environment_settings XML resource
 * when the activity is created.
 */
package app.environment

import android.os.Bundle
import android.preference.PreferenceActivity
import com.dordanix.frogcam.R

class EnvironmentSettingsActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.environment_settings)
    }
}
