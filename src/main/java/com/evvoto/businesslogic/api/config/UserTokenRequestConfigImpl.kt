/*
 * Extends the default request settings by returning a non-null user token use case. The client
 * token and credentials stay null, and every other setting comes from the base class.
 */
package com.evvoto.businesslogic.api.config

import com.evvoto.businesslogic.api.Logger
import com.evvoto.businesslogic.api.UserAgentProvider
import app.config.environment.EnvironmentProvider
import app.arch.binding.event.EventListener
import app.features.auth.GetUserTokenUseCase
import app.model.PathResolver

/**
 * Supplies the user token use case.
 */
class UserTokenRequestConfigImpl(
    environmentProvider: EnvironmentProvider,
    urlProvider: PathResolver,
    userAgentProvider: UserAgentProvider,
    logger: Logger,
    timingTracker: EventListener,
    private val userTokenUseCase: GetUserTokenUseCase
) : BaseRequestConfig(
    environmentProvider,
    urlProvider,
    userAgentProvider,
    logger,
    timingTracker
), UserTokenRequestConfig {

    override fun getUserTokenUseCase() = userTokenUseCase
}
