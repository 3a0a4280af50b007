/*
 * Wires a ProfilePresenter for Koin by hand: most collaborators are fetched from the Koin
 * context's instance registry by class, while the secure token store, Android context, shop config
 * and user session come from static singletons. Arguments are evaluated in the order written, so a
 * failing lookup stops construction before the later ones run. FrogCamApplication and UserSession
 * must be initialised before this factory is invoked, since their static accessors are read during
 * construction.
 */
package app.di.modules

import app.drawable.FrogCamApplication
import app.client.android.screens.profile.ProfilePresenter
import app.model.FileCacheStore
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.notification.endpoint.DeleteCurrentMobileEndpointUseCase as EndpointDeleter
import app.account.AccountClearer
import app.account.ClearAccountUseCase
import com.dordanix.frogcam.base.UserSession
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 1 and implements Function1, so an instance can stand as a Koin
 * definition function taking a ParameterList.
 */
internal class ProfilePresenterFactory(
    private val moduleDefinition: org.koin.dsl.context.ModuleDefinition
) : Lambda<ProfilePresenter>(
    arity = 1
), Function1<org.koin.core.parameter.ParameterList, ProfilePresenter> {
    /**
     * Returns a new ProfilePresenter on every call; the DeleteCurrentMobileEndpointUseCase is
     * requested under its import alias EndpointDeleter, which names the same class.
     */
    override fun invoke(parametersHolder: org.koin.core.parameter.ParameterList): ProfilePresenter {
        // Each request names the wanted class and passes an empty parameter definition, so every
        // lookup depends only on what the registry holds for that class.
        return ProfilePresenter(
            accountClearer = moduleDefinition.koinContext.instanceRegistry.resolve(
                org.koin.core.instance.InstanceRequest(
                    "",
                    AccountClearer::class,
                    null,
                    org.koin.core.parameter.emptyParameterDefinition()
                )
            ),
            clearAccountUseCase = moduleDefinition.koinContext.instanceRegistry.resolve(
                org.koin.core.instance.InstanceRequest(
                    "",
                    ClearAccountUseCase::class,
                    null,
                    org.koin.core.parameter.emptyParameterDefinition()
                )
            ),
            endpointDeleter = moduleDefinition.koinContext.instanceRegistry.resolve(
                org.koin.core.instance.InstanceRequest(
                    "",
                    EndpointDeleter::class,
                    null,
                    org.koin.core.parameter.emptyParameterDefinition()
                )
            ),
            secureTokenStore = FrogCamApplication.getSecureTokenStore(),
            fileCacheStore = moduleDefinition.koinContext.instanceRegistry.resolve(
                org.koin.core.instance.InstanceRequest(
                    "",
                    FileCacheStore::class,
                    null,
                    org.koin.core.parameter.emptyParameterDefinition()
                )
            ),
            eventDispatcher = moduleDefinition.koinContext.instanceRegistry.resolve(
                org.koin.core.instance.InstanceRequest(
                    "",
                    EventDispatcher::class,
                    null,
                    org.koin.core.parameter.emptyParameterDefinition()
                )
            ),
            eventBuilder = moduleDefinition.koinContext.instanceRegistry.resolve(
                org.koin.core.instance.InstanceRequest(
                    "",
                    EventBuilder::class,
                    null,
                    org.koin.core.parameter.emptyParameterDefinition()
                )
            ),
            context = FrogCamApplication.getInstance().applicationContext,
            shopConfig = FrogCamApplication.getInstance().shopConfig,
            userSession = UserSession.getInstance()
        )
    }
}
