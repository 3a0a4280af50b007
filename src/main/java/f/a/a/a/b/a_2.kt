@file:JvmName("a_2")

package f.a.a.a.b

import android.app.Application
import android.content.Context
import f.a.b.d.d_2

/**
 * Resolves the registered Application instance.
 */
fun f.a.c.a.a_2.a(): Application =
    c().a().a(d_2("", Application::class, null, f.a.b.e.b_2.a())) as Application

/**
 * Resolves the registered Android Context instance.
 */
fun f.a.c.a.a_2.b(): Context =
    c().a().a(d_2("", Context::class, null, f.a.b.e.b_2.a())) as Context
