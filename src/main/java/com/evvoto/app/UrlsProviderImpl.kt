/*
 * Resolves the API base URL, a per-environment certificate JSON URL and its .sig signature URL;
 * when the frogcam.backend system property is set, all three point at that host instead.
 */
package com.evvoto.app

import android.text.TextUtils
import app.config.environment.BuildEnvironment
import app.model.PathResolver

/**
 * 기본 API 요청 path.
 */
class UrlsProviderImpl : PathResolver {
    override fun getSubtitle(environment: BuildEnvironment): String {
        LOCAL_BACKEND?.let { return "$it/" }
        return TextUtils.join("", API_BASE_URL)
    }

    override fun getTitle(environment: BuildEnvironment): String {
        return getMessage(environment) + ".sig"
    }

    override fun getMessage(environment: BuildEnvironment): String {
        val url: String
        when (environment) {
            BuildEnvironment.DEV -> url = String.format("http://certs.camhost.example/camhost.%s.certs.json", "dev")
            BuildEnvironment.STG -> url = String.format("http://certs.camhost.example/camhost.%s.certs.json", "stg")
            else -> url = String.format("http://certs.camhost.example/camhost.%s.certs.json", "live")
        }
        LOCAL_BACKEND?.let { return it + url.substring(url.lastIndexOf('/')) }
        return url
    }

    companion object {
        private val API_BASE_URL = arrayOf("https://", "gw.", "camhost.", "example")

        /** Setting "frogcam.backend" (a system property, e.g. http://127.0.0.1:8080): the backend the API and certificate URLs point at instead. */
        private val LOCAL_BACKEND: String? get() = System.getProperty("frogcam.backend")?.trimEnd('/')
    }
}
