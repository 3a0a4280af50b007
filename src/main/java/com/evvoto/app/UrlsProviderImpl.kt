package com.evvoto.app

import android.text.TextUtils
import com.evvoto.businesslogic.environments.Environment
import com.evvoto.businesslogic.utilities.UrlsProvider

/**
 * 기본 API 요청 path.
 */
class UrlsProviderImpl : UrlsProvider {
    override fun apiBaseUrl(environment: Environment): String {
        return TextUtils.join("", API_BASE_URL)
    }

    override fun certificateSignatureRepositoryUrl(environment: Environment): String {
        return certificateRepositoryUrl(environment) + ".sig"
    }

    override fun certificateRepositoryUrl(environment: Environment): String {
        val url: String
        when (environment) {
            Environment.DEV -> url = String.format("http://certs.camhost.example/camhost.%s.certs.json", "dev")
            Environment.STG -> url = String.format("http://certs.camhost.example/camhost.%s.certs.json", "stg")
            else -> url = String.format("http://certs.camhost.example/camhost.%s.certs.json", "live")
        }
        return url
    }

    companion object {
        private val API_BASE_URL = arrayOf("https://", "gw.", "camhost.", "example")
    }
}
