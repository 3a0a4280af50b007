package app.env.switchmap

import app.config.environment.EnvironmentProvider
import app.session.user.UserSupplier

/** The user's configuration source together with the environment it was loaded for (UserDataBundleFactory). */
class UserDataBundle(val userSupplier: UserSupplier, val environmentProvider: EnvironmentProvider)
