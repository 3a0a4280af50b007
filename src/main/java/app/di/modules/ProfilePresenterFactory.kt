package app.di.modules

import app.client.android.Application
import app.client.android.screens.profile.ProfilePresenter
import app.model.FileCacheStore
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.notification.endpoint.EndpointDeleter
import app.account.AccountClearer
import app.account.ClearAccountUseCase
import com.dordanix.frogcam.base.UserSession
import kotlin.jvm.internal.Lambda

internal class ProfilePresenterFactory(
    private val moduleDefinition: f.a.c.a.a_2
) : Lambda<ProfilePresenter>(
    arity = 1
), Function1<f.a.b.e.a_2, ProfilePresenter> {
    override fun invoke(parametersHolder: f.a.b.e.a_2): ProfilePresenter {
        return ProfilePresenter(
            accountClearer = moduleDefinition.c().a().a(
                f.a.b.d.d_2(
                    "",
                    AccountClearer::class,
                    null,
                    f.a.b.e.b_2.a()
                )
            ),
            clearAccountUseCase = moduleDefinition.c().a().a(
                f.a.b.d.d_2(
                    "",
                    ClearAccountUseCase::class,
                    null,
                    f.a.b.e.b_2.a()
                )
            ),
            endpointDeleter = moduleDefinition.c().a().a(
                f.a.b.d.d_2(
                    "",
                    EndpointDeleter::class,
                    null,
                    f.a.b.e.b_2.a()
                )
            ),
            secureTokenStore = Application.getSecureStore(),
            fileCacheStore = moduleDefinition.c().a().a(
                f.a.b.d.d_2(
                    "",
                    FileCacheStore::class,
                    null,
                    f.a.b.e.b_2.a()
                )
            ),
            eventDispatcher = moduleDefinition.c().a().a(
                f.a.b.d.d_2(
                    "",
                    EventDispatcher::class,
                    null,
                    f.a.b.e.b_2.a()
                )
            ),
            eventBuilder = moduleDefinition.c().a().a(
                f.a.b.d.d_2(
                    "",
                    EventBuilder::class,
                    null,
                    f.a.b.e.b_2.a()
                )
            ),
            context = Application.getApplication().applicationContext,
            shopConfig = Application.getApplication().appSettings,
            userSession = UserSession.getInstance()
        )
    }
}
