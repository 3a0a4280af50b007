/*
 * Supplies a GetAppConfigurationUseCaseImpl built directly from the UserSession singleton, without
 * reflection; each invocation creates a new instance.
 */
package app.di.modules

import app.configuration.GetAppConfigurationUseCaseImpl
import com.dordanix.frogcam.base.UserSession
import org.koin.core.parameter.ParameterList

object GlobalsRepositoryFactory : Function1<ParameterList, GetAppConfigurationUseCaseImpl> {
    override operator fun invoke(it: ParameterList) = GetAppConfigurationUseCaseImpl(
            UserSession.getInstance()
    )
}
