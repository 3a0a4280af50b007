/*
 * Contract that each request config meets: three on/off flags, the base URL, the user agent, the
 * logger and the timing tracker, plus three nullable sources of authorization. In the base
 * implementation all three authorization getters return null until a subclass overrides one.
 */
package com.evvoto.businesslogic.api.config

import com.evvoto.businesslogic.api.BaseAuthCredentials
import com.evvoto.businesslogic.api.Logger
import app.arch.binding.event.EventListener
import app.features.auth.GetClientTokenUseCase
import app.features.auth.GetUserTokenUseCase

/**
 * Settings applied to outgoing API requests.
 */
interface RequestConfig {

    fun isSslEnabled(): Boolean

    fun isRetryable(): Boolean

    fun isCacheable(): Boolean

    fun getTimingTracker(): EventListener

    fun getUrl(): String

    fun getUserAgent(): String

    fun getLogger(): Logger

    fun getClientTokenUseCase(): GetClientTokenUseCase?

    fun getUserTokenUseCase(): GetUserTokenUseCase?

    fun getCredentials(): BaseAuthCredentials?
}
