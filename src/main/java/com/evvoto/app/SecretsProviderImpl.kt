package com.evvoto.app

import android.text.TextUtils
import com.evvoto.businesslogic.api.BaseAuthCredentials
import app.config.environment.BuildEnvironment
import com.evvoto.businesslogic.utilities.SecretsProvider

class SecretsProviderImpl : SecretsProvider {
    override fun apiBaseAuthCredentials(environment: BuildEnvironment): BaseAuthCredentials {
        return BaseAuthCredentials(TextUtils.join("", OAUTH_CLIENT_TOKEN), TextUtils.join("", OAUTH_CLIENT_SECRET))
    }

    companion object {
        private val OAUTH_CLIENT_TOKEN = arrayOf("YOUR_CLIENT_", "ID")
        private val OAUTH_CLIENT_SECRET = arrayOf("YOUR_CLIENT_", "SECRET")
    }
}
