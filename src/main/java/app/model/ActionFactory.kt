/*
 * Declares one operation that turns a BuildEnvironment into BaseAuthCredentials credentials.
 */
package app.model

import app.config.environment.BuildEnvironment
import com.evvoto.businesslogic.api.BaseAuthCredentials

interface ActionFactory {

    fun create(environment: BuildEnvironment): BaseAuthCredentials
}
