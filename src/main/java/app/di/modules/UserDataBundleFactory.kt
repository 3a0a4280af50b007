/*
 * Builds a UserDataBundle for Koin from two registry lookups, one for the UserSupplier and one for
 * the EnvironmentProvider, evaluated in that order.
 */
package app.di.modules

import app.env.switchmap.UserDataBundle
import app.config.environment.EnvironmentProvider
import app.session.user.UserSupplier
import kotlin.jvm.internal.Lambda

/**
 * Usable as a one-argument Koin definition function because it is both a Lambda of arity 1 and a
 * Function1 over ParameterList.
 */
internal class UserDataBundleFactory(
    private val moduleDefinition: org.koin.dsl.context.ModuleDefinition
) : Lambda<UserDataBundle>(
    arity = 1
), Function1<org.koin.core.parameter.ParameterList, UserDataBundle> {
    override fun invoke(parametersHolder: org.koin.core.parameter.ParameterList): UserDataBundle {
        // Both lookups ask by class with an empty parameter definition, so each returns whatever
        // the registry holds for that class.
        return UserDataBundle(
            userSupplier = moduleDefinition.koinContext.instanceRegistry.resolve(
                org.koin.core.instance.InstanceRequest(
                    "",
                    UserSupplier::class,
                    null,
                    org.koin.core.parameter.emptyParameterDefinition()
                )
            ),
            environmentProvider = moduleDefinition.koinContext.instanceRegistry.resolve(
                org.koin.core.instance.InstanceRequest(
                    "",
                    EnvironmentProvider::class,
                    null,
                    org.koin.core.parameter.emptyParameterDefinition()
                )
            )
        )
    }
}
