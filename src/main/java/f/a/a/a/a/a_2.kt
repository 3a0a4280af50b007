@file:JvmName("a_2")

package f.a.a.a.a

import android.content.ComponentCallbacks
import android.content.Context
import f.a.h.c_2

/**
 * Sets the logger, builds the context from the given modules and binds the Android context to it.
 * Extra properties are only added when some are given.
 */
fun ComponentCallbacks.a(androidContext: Context,
                         modules: List<f.a.b.b_2.() -> f.a.c.a.a_2>,
                         extraProperties: Map<String, Any> = HashMap(),
                         withAndroid: Boolean = false,
                         logger: f.a.g.b_2 = f.a.a.b.a_2()) {

    f.a.b.a_2.g.a(logger)
    val koin = c_2.b.a(modules)
    f.a.a.a.b.b_2.a(koin, androidContext)
    // With withAndroid the binding runs a second time, passing the extra trailing arguments.
    if (withAndroid) f.a.a.a.b.b_2.a(koin, androidContext, null, 2, null)
    if (extraProperties.isNotEmpty()) koin.a(extraProperties)

    // Runs last, after the modules, the binding and any extra properties.
    koin.a(f.a.b.e.b_2.a())
}


/**
 * Returns the current context.
 */
fun ComponentCallbacks.a(): f.a.b.b_2 = c_2.b.a().c()
