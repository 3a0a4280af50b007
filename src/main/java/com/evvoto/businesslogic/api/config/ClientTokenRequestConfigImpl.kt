/*
 * Extends the default request settings by returning a non-null client token use case. The URL,
 * user agent, logger, timing tracker and the SSL, retry and cache flags stay as the base class
 * defines them, and the user token and credentials remain null.
 */
package com.evvoto.businesslogic.api.config

import com.evvoto.businesslogic.api.Logger
import com.evvoto.businesslogic.api.UserAgentProvider
import app.config.environment.EnvironmentProvider
import app.arch.binding.event.EventListener
import app.features.auth.GetClientTokenUseCase
import app.model.PathResolver

/**
 * Supplies the client token use case.
 */
class ClientTokenRequestConfigImpl(
    environmentProvider: EnvironmentProvider,
    urlProvider: PathResolver,
    userAgentProvider: UserAgentProvider,
    logger: Logger,
    timingTracker: EventListener,
    private val clientTokenUseCase: GetClientTokenUseCase
) : BaseRequestConfig(
    environmentProvider,
    urlProvider,
    userAgentProvider,
    logger,
    timingTracker
), ClientTokenRequestConfig {

    override fun getClientTokenUseCase() = clientTokenUseCase
}
