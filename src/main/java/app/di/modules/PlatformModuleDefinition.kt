/*
 * Registers the platform-level dependencies in a Koin module by adding hand-built BeanDefinition
 * objects to the module's definition list instead of using the DSL. The single
 * PlatformModuleDefinition instance serves as the module body, and when Koin invokes it, all ten
 * bindings are added in one pass. None of the bindings is eager, so each lambda runs only on the
 * first request for its type, and Single bindings keep that first result. Two bindings build their
 * class by reflection and resolve every constructor parameter from the same context. The
 * downloader pulls four other bindings from the registry, so those bindings must be resolvable
 * when it is created.
 */
package app.di.modules

import android.os.Build
import app.arch.binding.optional.DataStreams
import app.files.FileNameFormatter
import app.model.CryptoCodec
import app.model.DeviceIdProvider
import app.model.FileCacheStore
import app.model.annotation.ConstructorAnnotation
import app.net.client.UserAgentProviderImpl
import app.net.client.LogcatLogger
import app.net.client.TlsSpecProvider
import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import app.rx.schedulers.RxSchedulers
import app.security.ssl.SslTrustManager
import app.util.Base64Codec
import app.util.CacheDirectories
import app.util.DeviceLocale
import app.util.stream.HttpStreamDownloader
import com.evvoto.businesslogic.api.Logger
import com.evvoto.businesslogic.api.UserAgentProvider
import com.evvoto.businesslogic.utilities.stream.FileDownloader
import com.evvoto.businesslogic.utilities.stream.FileNameFormatter as FileNameGenerator
import feature.download.FileDownloadUseCase
import feature.download.FileDownloadUseCaseImpl
import org.koin.dsl.context.ModuleDefinition
import java.util.Locale
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor
import org.koin.experimental.builder.getForClass
import org.koin.android.ext.koin.androidApplication

/**
 * Implements the function type that Koin expects for a module body, so the object itself can be
 * passed to module(). The private constructor leaves the companion's instance as the only one.
 */
internal class PlatformModuleDefinition private constructor() : (ModuleDefinition) -> Unit {
    companion object {
        internal val instance = PlatformModuleDefinition()
    }

    /**
     * Koin calls this with the module under construction. The binding work is delegated to
     * defineComponents, which returns Unit.
     */
    override fun invoke(module: ModuleDefinition) =
        defineComponents(module)

    @Suppress("LocalVariableName")
    private fun defineComponents(_module: ModuleDefinition) {
        // RxSchedulers and LogcatLogger are existing objects returned as they are, so Single only
        // fixes which object answers requests for DataStreams and Logger.
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                DataStreams::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = { RxSchedulers }
            )
        )
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                Logger::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = { LogcatLogger }
            )
        )
        // SDK_INT is read when the first request runs this lambda. The Single then keeps that
        // TlsSpecProvider for the life of the context.
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                ConnectionSpecProvider::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    TlsSpecProvider(
                        sdkVersion = Build.VERSION.SDK_INT
                    )
                }
            )
        )

        // androidApplication() needs the Android application to be registered with the Koin
        // context before this binding is first resolved. The package manager, package name and
        // Build.VERSION.RELEASE are captured once for the single instance.
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                UserAgentProvider::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    UserAgentProviderImpl(
                        packageManager = _module.androidApplication().packageManager,
                        packageName = _module.androidApplication().packageName,
                        buildVersion = Build.VERSION.RELEASE
                    )
                }
            )
        )

        // First looks for a constructor of FileDownloadUseCaseImpl marked with
        // ConstructorAnnotation, then for the first public one in kClass.constructors order, and
        // calls error() if neither exists. Each Java parameter type is resolved in order with
        // getForClass. For example, a constructor taking (FileDownloader, FileNameGenerator) would
        // receive the two Single instances bound below. A parameter type with no binding makes
        // resolution fail at this point.
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                FileDownloadUseCase::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    // builds the instance through the annotated constructor, else the first public one
                    val kClass = FileDownloadUseCaseImpl::class
                    val constructor = (kClass.constructors.firstOrNull { ctor ->
                        ctor.annotations.firstOrNull { annotation -> annotation is ConstructorAnnotation } != null
                    } ?: kClass.constructors.firstOrNull { ctor -> ctor.visibility == KVisibility.PUBLIC })
                        ?.javaConstructor
                        ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
                    val arguments = constructor.parameterTypes.map { type ->
                        _module.getForClass(clazz = type)
                    }.toTypedArray()
                    constructor.newInstance(*arguments) as FileDownloadUseCaseImpl
                }
            )
        )

        // Resolves its four collaborators directly from the instance registry and casts each one.
        // Because FileCacheStore is a Factory binding, this creates a fresh CacheDirectories that
        // this single downloader then keeps.
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                FileDownloader::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    HttpStreamDownloader(
                        trustManager = _module.koinContext.instanceRegistry.resolve(
                            org.koin.core.instance.InstanceRequest("", SslTrustManager::class, null, org.koin.core.parameter.emptyParameterDefinition())
                        ) as SslTrustManager,
                        userAgentProvider = _module.koinContext.instanceRegistry.resolve(
                            org.koin.core.instance.InstanceRequest("", UserAgentProvider::class, null, org.koin.core.parameter.emptyParameterDefinition())
                        ) as UserAgentProvider,
                        connectionSpecProvider = _module.koinContext.instanceRegistry.resolve(
                            org.koin.core.instance.InstanceRequest("", ConnectionSpecProvider::class, null, org.koin.core.parameter.emptyParameterDefinition())
                        ) as ConnectionSpecProvider,
                        directoryProvider = _module.koinContext.instanceRegistry.resolve(
                            org.koin.core.instance.InstanceRequest("", FileCacheStore::class, null, org.koin.core.parameter.emptyParameterDefinition())
                        ) as FileCacheStore
                    )
                }
            )
        )

        // Locale.getDefault() is read only once, at the first request. A later change to the
        // default locale therefore does not reach the single FileNameFormatter.
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                FileNameGenerator::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    FileNameFormatter(
                        locale = Locale.getDefault()
                    )
                }
            )
        )

        // Because this is a Factory binding, every request for FileCacheStore repeats the
        // reflective constructor search and builds a new CacheDirectories. It uses the same
        // selection rule and parameter resolution as the FileDownloadUseCase binding.
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                FileCacheStore::class,
                kind = org.koin.dsl.definition.Kind.Factory,
                isEager = false,
                allowOverride = false,
                definition = {
                    // builds the instance through the annotated constructor, else the first public one
                    val kClass = CacheDirectories::class
                    val constructor = (kClass.constructors.firstOrNull { ctor ->
                        ctor.annotations.firstOrNull { annotation -> annotation is ConstructorAnnotation } != null
                    } ?: kClass.constructors.firstOrNull { ctor -> ctor.visibility == KVisibility.PUBLIC })
                        ?.javaConstructor
                        ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
                    val arguments = constructor.parameterTypes.map { type ->
                        _module.getForClass(clazz = type)
                    }.toTypedArray()
                    constructor.newInstance(*arguments) as CacheDirectories
                }
            )
        )

        // Every CryptoCodec request returns the Base64Codec object.
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                CryptoCodec::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    Base64Codec
                }
            )
        )

        // Although this is bound as a Factory, the lambda returns the DeviceLocale object, so each
        // request yields that same object.
        _module.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                "",
                DeviceIdProvider::class,
                kind = org.koin.dsl.definition.Kind.Factory,
                isEager = false,
                allowOverride = false,
                definition = {
                    DeviceLocale
                }
            )
        )
    }
}
