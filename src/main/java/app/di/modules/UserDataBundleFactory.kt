package app.di.modules

import app.env.switchmap.UserDataBundle
import app.config.environment.EnvironmentProvider
import app.session.user.UserSupplier
import kotlin.jvm.internal.Lambda

internal class UserDataBundleFactory(
    private val moduleDefinition: f.a.c.a.a_2
) : Lambda<UserDataBundle>(
    arity = 1
), Function1<f.a.b.e.a_2, UserDataBundle> {
    override fun invoke(parametersHolder: f.a.b.e.a_2): UserDataBundle {
        return UserDataBundle(
            userSupplier = moduleDefinition.c().a().a(
                f.a.b.d.d_2(
                    "",
                    UserSupplier::class,
                    null,
                    f.a.b.e.b_2.a()
                )
            ),
            environmentProvider = moduleDefinition.c().a().a(
                f.a.b.d.d_2(
                    "",
                    EnvironmentProvider::class,
                    null,
                    f.a.b.e.b_2.a()
                )
            )
        )
    }
}
