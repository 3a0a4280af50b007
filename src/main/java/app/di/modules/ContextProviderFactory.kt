/*
 * Supplies an ApplicationContextHolder that wraps the FrogCamApplication singleton's application
 * context, ignoring any Koin parameters.
 */
package app.di.modules

import app.drawable.FrogCamApplication
import app.mfa.ApplicationContextHolder

private object ContextProviderFactory : Function1<org.koin.core.parameter.ParameterList, ApplicationContextHolder> {
    override fun invoke(params: org.koin.core.parameter.ParameterList): ApplicationContextHolder =
        ApplicationContextHolder(FrogCamApplication.getInstance().applicationContext)
}
