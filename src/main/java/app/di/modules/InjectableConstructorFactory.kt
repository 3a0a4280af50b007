package app.di.modules

import app.branding.BrandedAppConfigImpl
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.create

/** Builds BrandedAppConfigImpl through its constructor, each argument resolved from the module (StringsModule). */
internal class InjectableConstructorFactory(private val moduleDefinition: ModuleDefinition) : (ParameterList) -> BrandedAppConfigImpl {
    override fun invoke(it: ParameterList): BrandedAppConfigImpl = moduleDefinition.create()
}
