package com.dordanix.frogcam.base.logging

import android.util.Log
import com.dordanix.frogcam.base.utilities.BuildConfigUtils
import com.dordanix.frogcam.base.utilities.DistributionChannel

/**
 * A logging tree that writes to the Android log.
 * Errors with a throwable are logged through Log.e; logging is disabled for store builds.
 */
class AppLogTree : timber.log.Timber.Tree() {

    /**
     * With a throwable the entry is always written at error level, whatever priority was passed
     * in.
     */
    public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
       if (t != null){
            Log.e(tag, message, t)
        } else {
            Log.println(priority, tag, message)
        }
    }

    /**
     * Checked for every entry, so store builds write nothing to the log.
     */
    public override fun isLoggable(tag: String?, priority: Int): Boolean {
        val buildConfigUtils: BuildConfigUtils = BuildConfigUtils.getInstance()
        return buildConfigUtils.distributionChannel != DistributionChannel.STORE
    }
}
