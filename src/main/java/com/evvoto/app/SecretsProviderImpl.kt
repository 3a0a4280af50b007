/*
 * Supplies the OAuth client credentials as a BaseAuthCredentials pair of id and secret, each
 * joined from its string parts with no separator; the environment argument is not used.
 */
package com.evvoto.app

import android.text.TextUtils
import com.evvoto.businesslogic.api.BaseAuthCredentials
import app.config.environment.BuildEnvironment
import app.model.ActionFactory

class SecretsProviderImpl : ActionFactory {
    override fun create(environment: BuildEnvironment): BaseAuthCredentials {
        return BaseAuthCredentials(TextUtils.join("", OAUTH_CLIENT_TOKEN), TextUtils.join("", OAUTH_CLIENT_SECRET))
    }

    companion object {
        private val OAUTH_CLIENT_TOKEN = arrayOf("YOUR_CLIENT_", "ID")
        private val OAUTH_CLIENT_SECRET = arrayOf("YOUR_CLIENT_", "SECRET")
    }
}
