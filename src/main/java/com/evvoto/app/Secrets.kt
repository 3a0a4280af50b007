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
        // Joins the parts with no separator, giving "YOUR_TAG_CONTAINER_ID". The environment is
        // ignored, so every build gets the same id.
        return TextUtils.join("", TAG_CONTAINER_ID)
    }

    /**
     * GTM default container 에 할당한 resource Id.
     * @param environment : Environment
     * @return GTM Container resource Id.
     */
    override fun getResourceIdFor(environment: BuildEnvironment): Int {
        // Every environment loads the same default container resource.
        return R.raw.gtm_default_container
    }

    // The primary service key, the ad placement key and the Google sign-in client id are not in the sources:
    // placeholders in the style of the container id.
    override fun getServiceKey(): String? = TextUtils.join("", SERVICE_KEY)

    /**
     * The nullable return type is never used here, since joining an array always yields a string.
     */
    override fun getSecondaryKey(): String? = TextUtils.join("", AD_PLACEMENT_KEY)

    override fun getTertiaryKey(): String? = TextUtils.join("", GOOGLE_CLIENT_ID)

    companion object {
        // Gtm Container Id, stored in parts.
        private val TAG_CONTAINER_ID = arrayOf("YOUR_", "TAG_", "CONTAINER_", "ID")
        // The order of the parts is the order of the joined key.
        private val SERVICE_KEY = arrayOf("YOUR_", "SERVICE_", "KEY")
        private val AD_PLACEMENT_KEY = arrayOf("YOUR_", "AD_", "PLACEMENT_", "KEY")
        private val GOOGLE_CLIENT_ID = arrayOf("YOUR_", "GOOGLE_", "CLIENT_", "ID")

    }
}
