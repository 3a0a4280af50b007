package app.di.modules

import android.app.Application
import f.a.a.a.a.a
import f.a.c.a.ModuleDefinition

object KoinStarter {
    @JvmStatic
    fun start(
        application: Application,
        list: List<Function1<f.a.b.b_2, ModuleDefinition>>,
        logger: f.a.g.b_2
    ) {
        application.a(
            application.applicationContext,
            list,
            logger = logger
        )
    }
}
