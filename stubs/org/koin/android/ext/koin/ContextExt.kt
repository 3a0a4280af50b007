// Stand-in for Koin 1.0.2 (org.koin:koin-android, not served by any registry): the Android context in the container.
package org.koin.android.ext.koin

import android.app.Application
import android.content.Context
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.androidApplication(): Application = get()

fun ModuleDefinition.androidContext(): Context = get()
