/*
 * Provides a Koin module body that adds no definitions when invoked.
 */
package app.di.modules

import org.koin.dsl.context.ModuleDefinition

internal object EmptyModuleDefinition : Function1<ModuleDefinition, Unit> {
    // Registers no definitions.
    override fun invoke(module: ModuleDefinition) {
    }
}
