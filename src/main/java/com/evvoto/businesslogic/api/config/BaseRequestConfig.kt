/*
 * Gives the shared defaults for request settings: SSL, retry and caching are all on, and there is
 * no token use case and no credentials. The URL is resolved on every call from the current
 * environment through the path resolver, and the user agent is fetched from its provider each
 * time, so neither is fixed when the object is built. Each subclass overrides one nullable getter
 * to add its token use case or credentials.
 */
package com.evvoto.businesslogic.api.config

import com.evvoto.businesslogic.api.BaseAuthCredentials
import com.evvoto.businesslogic.api.Logger
import com.evvoto.businesslogic.api.UserAgentProvider
import app.config.environment.EnvironmentProvider
import app.arch.binding.event.EventListener
import app.features.auth.GetClientTokenUseCase
import app.features.auth.GetUserTokenUseCase
import app.model.PathResolver

/**
 * Default configuration without token use cases or credentials;
 * subclasses supply them where needed.
 */
open class BaseRequestConfig(
    private val environmentProvider: EnvironmentProvider,
    private val urlProvider: PathResolver,
    private val userAgentProvider: UserAgentProvider,
    logger: Logger,
    timingTracker: EventListener
) : RequestConfig {

    private val logger = logger
    private val timingTracker = timingTracker

    override fun isSslEnabled() = true

    override fun isRetryable() = true

    override fun isCacheable(): Boolean = true

    override fun getUrl() = urlProvider.getSubtitle(environmentProvider.getEnvironment())

    override fun getTimingTracker() = timingTracker

    override fun getUserAgent() = userAgentProvider.get()

    override fun getLogger() = logger

    override fun getClientTokenUseCase(): GetClientTokenUseCase? = null

    override fun getUserTokenUseCase(): GetUserTokenUseCase? = null

    override fun getCredentials(): BaseAuthCredentials? = null
}
