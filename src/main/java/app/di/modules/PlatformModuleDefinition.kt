package app.di.modules

import android.os.Build
import app.arch.binding.optional.DataStreams
import app.files.FileNameFormatter
import app.model.CryptoCodec
import app.model.DeviceIdProvider
import app.model.FileCacheStore
import app.model.annotation.ConstructorAnnotation
import app.net.client.AndroidUserAgentProvider
import app.net.client.LogcatLogger
import app.net.client.TlsSpecProvider
import app.net.connection.ConnectionSpecProvider
import app.rx.schedulers.RxSchedulers
import app.security.ssl.SslTrustManager
import app.util.Base64Codec
import app.util.CacheDirectories
import app.util.DeviceLocale
import app.util.stream.HttpStreamDownloader
import com.evvoto.businesslogic.api.Logger
import com.evvoto.businesslogic.api.UserAgentProvider
import com.evvoto.businesslogic.utilities.stream.FileDownloader
import com.evvoto.businesslogic.utilities.stream.FileNameGenerator
import feature.download.FileDownloadUseCase
import feature.download.FileDownloadUseCaseImpl
import org.koin.dsl.context.ModuleDefinition
import java.util.Locale
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class PlatformModuleDefinition private constructor() : (ModuleDefinition) -> Unit {
    companion object {
        internal val instance = PlatformModuleDefinition()
    }

    override fun invoke(module: ModuleDefinition) =
        defineComponents(module)

    @Suppress("LocalVariableName")
    private fun defineComponents(_module: ModuleDefinition) {
        _module.b().add(
            f.a.c.b.a_2(
                "",
                DataStreams::class,
                kind = f.a.c.b.b_2.Single,
                createOnStart = false,
                allowOverride = false,
                definition = { RxSchedulers }
            )
        )
        _module.b().add(
            f.a.c.b.a_2(
                "",
                Logger::class,
                kind = f.a.c.b.b_2.Single,
                createOnStart = false,
                allowOverride = false,
                definition = { LogcatLogger }
            )
        )
        _module.b().add(
            f.a.c.b.a_2(
                "",
                ConnectionSpecProvider::class,
                kind = f.a.c.b.b_2.Single,
                createOnStart = false,
                allowOverride = false,
                definition = {
                    TlsSpecProvider(
                        apiLevel = Build.VERSION.SDK_INT
                    )
                }
            )
        )

        _module.b().add(
            f.a.c.b.a_2(
                "",
                UserAgentProvider::class,
                kind = f.a.c.b.b_2.Single,
                createOnStart = false,
                allowOverride = false,
                definition = {
                    AndroidUserAgentProvider(
                        packageManager = f.a.a.a.b.a_2.a(_module).packageManager,
                        packageName = f.a.a.a.b.a_2.a(_module).packageName,
                        osVersion = Build.VERSION.RELEASE
                    )
                }
            )
        )

        _module.b().add(
            f.a.c.b.a_2(
                "",
                FileDownloadUseCase::class,
                kind = f.a.c.b.b_2.Single,
                createOnStart = false,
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
                        f.a.d.a.a_2.a(_module, clazz = type)
                    }.toTypedArray()
                    constructor.newInstance(*arguments) as FileDownloadUseCaseImpl
                }
            )
        )

        _module.b().add(
            f.a.c.b.a_2(
                "",
                FileDownloader::class,
                kind = f.a.c.b.b_2.Single,
                createOnStart = false,
                allowOverride = false,
                definition = {
                    HttpStreamDownloader(
                        sslTrustManager = _module.c().a().a(
                            f.a.b.d.d_2("", SslTrustManager::class, null, f.a.b.e.b_2.a())
                        ) as SslTrustManager,
                        userAgentProvider = _module.c().a().a(
                            f.a.b.d.d_2("", UserAgentProvider::class, null, f.a.b.e.b_2.a())
                        ) as UserAgentProvider,
                        connectionSpecProvider = _module.c().a().a(
                            f.a.b.d.d_2("", ConnectionSpecProvider::class, null, f.a.b.e.b_2.a())
                        ) as ConnectionSpecProvider,
                        fileCacheStore = _module.c().a().a(
                            f.a.b.d.d_2("", FileCacheStore::class, null, f.a.b.e.b_2.a())
                        ) as FileCacheStore
                    )
                }
            )
        )

        _module.b().add(
            f.a.c.b.a_2(
                "",
                FileNameGenerator::class,
                kind = f.a.c.b.b_2.Single,
                createOnStart = false,
                allowOverride = false,
                definition = {
                    FileNameFormatter(
                        locale = Locale.getDefault()
                    )
                }
            )
        )

        _module.b().add(
            f.a.c.b.a_2(
                "",
                FileCacheStore::class,
                kind = f.a.c.b.b_2.Factory,
                createOnStart = false,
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
                        f.a.d.a.a_2.a(_module, clazz = type)
                    }.toTypedArray()
                    constructor.newInstance(*arguments) as CacheDirectories
                }
            )
        )

        _module.b().add(
            f.a.c.b.a_2(
                "",
                CryptoCodec::class,
                kind = f.a.c.b.b_2.Single,
                createOnStart = false,
                allowOverride = false,
                definition = {
                    Base64Codec
                }
            )
        )

        _module.b().add(
            f.a.c.b.a_2(
                "",
                DeviceIdProvider::class,
                kind = f.a.c.b.b_2.Factory,
                createOnStart = false,
                allowOverride = false,
                definition = {
                    DeviceLocale
                }
            )
        )
    }
}
