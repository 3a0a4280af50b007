package app.di.modules

import org.koin.dsl.module.Module
import org.koin.dsl.module.module

val mfaModule: Module = module {
    factory(definition = MfaSelectionViewFactory(this))

    factory(definition = MfaSettingsVerificationUseCaseFactory(this))

    factory(definition = SettingsSelectionNavigatorFactory)

    factory(definition = MfaVerificationNavigatorFactory)

    factory(definition = MfaAdvertViewFactory(this))

    factory(definition = MfaAdvertNavigatorFactory)
    factory(definition = MfaAdvertSelectionNavigatorFactory)

    factory(definition = ActivationViewFactory(this))
    factory(definition = ActivationViewModelFactory(this))

    factory(definition = DeactivationVerificationUseCaseFactory(this))

    factory(definition = ActivationTextProviderFactory(this))
}
