/*
 * Declares the Koin module that wires the multi-factor screens. Each factory call registers a
 * definition that builds a new object on every request. Factory classes receive this so their
 * invoke can look up dependencies from the module at creation time, while singleton objects read
 * only the call parameters. Where a name is given, a requester must ask with the same name and
 * type to reach that definition; unnamed definitions are matched by type alone.
 */
package app.di.modules

import app.mfa.settings.MfaSettingsNavigator
import app.mfa.settings.MfaSettingsViewImpl
import org.koin.dsl.module.Module
import org.koin.dsl.module.module

val mfaModule: Module = module {
    // Passing this lets the factory class resolve its dependencies from this module whenever the
    // definition is invoked.
    factory(definition = MfaSelectionViewFactory(this))

    factory(name = "Settings", definition = MfaSettingsVerificationUseCaseFactory(this))

    // Stateless object definitions are passed without this, since they read only the call
    // parameters.
    factory(name = "Settings", definition = SettingsSelectionNavigatorFactory)

    factory(name = "Settings", definition = MfaVerificationNavigatorFactory)

    factory(definition = MfaAdvertViewFactory(this))

    factory(definition = MfaAdvertNavigatorFactory)
    factory(name = "Advert", definition = MfaAdvertSelectionNavigatorFactory)

    factory(definition = ActivationViewFactory(this))
    factory(definition = ActivationViewModelFactory(this))

    factory(name = "Deactivation", definition = DeactivationVerificationUseCaseFactory(this))

    factory(definition = ActivationTextProviderFactory(this))

    // the screens' other requests: each screen asks by its DI name ("Advert", "Settings", "Deactivation", "Authentication")
    factory(definition = MfaApiFactory(this))
    factory(name = "Advert", definition = AdvertFactory)
    factory(definition = AdvertViewModelDefinition(this))
    factory(definition = AdvertStringProviderFactory(this))
    factory(definition = SelectionViewModelDefinition(this))
    factory(definition = SelectionStringProviderFactory(this))
    factory(definition = SettingsViewModelDefinition(this))
    factory(definition = StringProviderDefinition(this))
    factory(definition = ViewPresenterDefinition(this))
    factory(name = "Verification", definition = VerificationViewModelDefinition(this))
    factory(name = "Authentication", definition = VerificationPresenterDefinition(this))
    factory(name = "Advert", definition = AdvertPresenterDefinition)
    factory(name = "Settings", definition = PanelPresenterDefinition)
    factory(name = "Deactivation", definition = ConfigAwareControllerDefinition)
    factory(name = "Authentication", definition = ConfigAwarePresenterDefinition)
    factory(name = "Advert", definition = AdvertUseCaseFactory(this))
    factory(name = "Advert", definition = MfaVerificationTextProviderFactory(this))
    factory(name = "Settings", definition = SettingsStringProviderFactory(this))
    factory(name = "Deactivation", definition = DeactivationStringProviderFactory(this))
    factory(name = "Authentication", definition = AuthenticationStringProviderFactory(this))
    // These are lambda definitions. The navigator takes the first two call parameters. The view
    // takes the first, and get() resolves its other three arguments by their declared types.
    factory { MfaSettingsNavigator(it.component1(), it.component2()) }
    factory { MfaSettingsViewImpl(it.component1(), get(), get(), get()) }
}
