/*
 * Wraps the platform bindings in a Koin module value.
 */
package app.di.modules

val platformModule = org.koin.dsl.module.module(definition = PlatformModuleDefinition.instance)
