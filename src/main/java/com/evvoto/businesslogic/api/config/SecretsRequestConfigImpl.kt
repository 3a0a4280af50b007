/*
 * Extends the default request settings with credentials built for the current environment. Each
 * getCredentials call asks the factory anew, so nothing is cached and an environment switch shows
 * up on the next request. Both token use cases stay null.
 */
package com.evvoto.businesslogic.api.config

import com.evvoto.businesslogic.api.BaseAuthCredentials
import com.evvoto.businesslogic.api.Logger
import com.evvoto.businesslogic.api.UserAgentProvider
import app.config.environment.EnvironmentProvider
import app.arch.binding.event.EventListener
import app.model.ActionFactory
import app.model.PathResolver

/**
 * Supplies credentials for the current environment.
 */
class SecretsRequestConfigImpl(
    private val environmentProvider: EnvironmentProvider,
    urlProvider: PathResolver,
    userAgentProvider: UserAgentProvider,
    logger: Logger,
    timingTracker: EventListener,
    private val secretsProvider: ActionFactory
) : BaseRequestConfig(
    environmentProvider,
    urlProvider,
    userAgentProvider,
    logger,
    timingTracker
), SecretsRequestConfig {

    /**
     * Narrows the inherited nullable return type to non-null.
     */
    override fun getCredentials(): BaseAuthCredentials {
        return secretsProvider.create(environmentProvider.getEnvironment())
    }
}
