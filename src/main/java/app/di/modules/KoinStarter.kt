/*
 * Starts Koin for the given Application by handing its application context, the module functions
 * and the logger to startKoin; @JvmStatic lets Java callers call start as a static method.
 */
package app.di.modules

import android.app.Application
import org.koin.android.ext.android.startKoin
import org.koin.dsl.context.ModuleDefinition

object KoinStarter {
    @JvmStatic
    fun start(
        application: Application,
        list: List<Function1<org.koin.core.KoinContext, ModuleDefinition>>,
        logger: org.koin.log.Logger
    ) {
        application.startKoin(
            application.applicationContext,
            list,
            logger = logger
        )
    }
}
