/*
 * Delivers an AppConfiguration asynchronously as one Single from get().
 */
package app.session.user

import app.config.AppConfiguration
import io.reactivex.Single

interface UserSupplier {
    fun get(): Single<AppConfiguration>
}
