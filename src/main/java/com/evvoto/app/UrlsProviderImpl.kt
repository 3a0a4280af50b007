package com.evvoto.app

import android.text.TextUtils
import app.config.environment.BuildEnvironment
import com.evvoto.businesslogic.utilities.UrlsProvider

/**
 * 기본 API 요청 path.
 */
class UrlsProviderImpl : UrlsProvider {
    override fun apiBaseUrl(environment: BuildEnvironment): String {
        return TextUtils.join("", API_BASE_URL)
    }

    override fun certificateSignatureRepositoryUrl(environment: BuildEnvironment): String {
        return certificateRepositoryUrl(environment) + ".sig"
    }

    override fun certificateRepositoryUrl(environment: BuildEnvironment): String {
        val url: String
        when (environment) {
            BuildEnvironment.DEV -> url = String.format("http://certs.camhost.example/camhost.%s.certs.json", "dev")
            BuildEnvironment.STG -> url = String.format("http://certs.camhost.example/camhost.%s.certs.json", "stg")
            else -> url = String.format("http://certs.camhost.example/camhost.%s.certs.json", "live")
        }
        return url
    }

    companion object {
        private val API_BASE_URL = arrayOf("https://", "gw.", "camhost.", "example")
    }
}
