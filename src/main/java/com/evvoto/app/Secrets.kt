package com.evvoto.app

import android.text.TextUtils
import com.dordanix.frogcam.R
import app.config.environment.BuildEnvironment

/**
 * Google Tag Manager secret settings implementations.
 */
class Secrets : BaseSecrets() {

    /**
     * @param environment : Environment
     * @return GTM Container Id
     */
    override fun getTagContainerId(environment: BuildEnvironment):String {
        return TextUtils.join("", TAG_CONTAINER_ID)
    }

    /**
     * GTM default container 에 할당한 resource Id.
     * @param environment : Environment
     * @return GTM Container resource Id.
     */
    override fun getTagContainerResourceId(environment: BuildEnvironment): Int {
        return R.raw.gtm_default_container
    }

    companion object {
        // Gtm Container Id, stored in parts.
        private val TAG_CONTAINER_ID = arrayOf("YOUR_", "TAG_", "CONTAINER_", "ID")

    }
}
