// Stand-in for Koin 1.0.2 (org.koin:koin-core, not served by any registry): `module { }` declares a module.
package org.koin.dsl.module

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

typealias Module = (KoinContext) -> ModuleDefinition

fun module(createOnStart: Boolean = false, override: Boolean = false, definition: ModuleDefinition.() -> Unit): Module =
    { koinContext -> ModuleDefinition(createOnStart, override, koinContext).apply(definition) }
