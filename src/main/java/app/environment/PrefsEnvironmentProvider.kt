/*
 * Decides which backend environment the build talks to. Store-channel builds always get PROD.
 * Other channels read a string from the default shared preferences and match it against three ids
 * taken from string resources. Any other value falls back to PROD. The secondary constructor
 * builds all of these inputs from a Context.
 */
package app.environment

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.config.environment.BuildEnvironment
import app.config.environment.EnvironmentProvider
import com.dordanix.frogcam.R
import com.dordanix.frogcam.base.utilities.BuildConfigUtils
import com.dordanix.frogcam.base.utilities.DistributionChannel

/**
 * Provides build environment with support to ovewrite its value.
 */
class PrefsEnvironmentProvider(private val sharedPreferences: SharedPreferences,
                               private val environmentKey: String,
                               private val environmentDevId: String,
                               private val environmentStgId: String,
                               private val environmentProdId: String,
                               private val buildConfigUtils: BuildConfigUtils
) : EnvironmentProvider {

    /**
     * The preference key and the three ids come from string resources, so the stored value must
     * equal one of those strings exactly to be recognised.
     */
    constructor(context: Context, buildConfigUtils: BuildConfigUtils) : this(
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context),
            environmentKey = context.getString(R.string.environmentKey),
            environmentDevId = context.getString(R.string.environmentDev),
            environmentStgId = context.getString(R.string.environmentStg),
            environmentProdId = context.getString(R.string.environmentProd),
            buildConfigUtils = buildConfigUtils)

    override fun getEnvironment(): BuildEnvironment {
        // The channel check runs first, so a stored override never takes effect in store builds.
        return if (buildConfigUtils.getDistributionChannel() == DistributionChannel.STORE) {
            BuildEnvironment.PROD
        } else {
            // A missing key gives null, which matches no id and yields PROD. For example, a stored
            // value equal to environmentStgId yields STG.
            when (sharedPreferences.getString(environmentKey, null)) {
                environmentDevId -> BuildEnvironment.DEV
                environmentStgId -> BuildEnvironment.STG
                environmentProdId -> BuildEnvironment.PROD
                else -> BuildEnvironment.PROD
            }
        }
    }
}
