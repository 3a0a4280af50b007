package com.evvoto.app

import android.text.TextUtils
import com.dordanix.frogcam.R
import app.config.environment.BuildEnvironment
import app.drawable.ServiceKeys

/**
 * Google Tag Manager secret settings implementations.
 */
class Secrets : ServiceKeys() {

    /**
     * @param environment : Environment
     * @return GTM Container Id
     */
    override fun getServiceKeyFor(environment: BuildEnvironment):String {
        return TextUtils.join("", TAG_CONTAINER_ID)
    }

    /**
     * GTM default container 에 할당한 resource Id.
     * @param environment : Environment
     * @return GTM Container resource Id.
     */
    override fun getResourceIdFor(environment: BuildEnvironment): Int {
        return R.raw.gtm_default_container
    }

    // The primary service key, the ad placement key and the Google sign-in client id are not in the sources.
    override fun getServiceKey(): String? = null

    override fun getSecondaryKey(): String? = null

    override fun getTertiaryKey(): String? = null

    companion object {
        // Gtm Container Id, stored in parts.
        private val TAG_CONTAINER_ID = arrayOf("YOUR_", "TAG_", "CONTAINER_", "ID")

    }
}
