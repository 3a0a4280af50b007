/*
 * Builds typed API services over a RetrofitServiceFactory set up for one kind of token. On
 * construction it pulls the transport dependencies from Koin and picks the RequestConfig that
 * matches the TokenType. It passes these, together with the cloud response converter, into the
 * service factory, and createApi then only delegates to it. Each ApiFactory holds its own
 * RetrofitServiceFactory, so its configuration is fixed for the instance's lifetime.
 */
package com.dordanix.frogcam.base.network

import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import com.evvoto.apis.retrofit.base.factory.RetrofitServiceFactory
import app.model.CryptoCodec
import app.branding.BrandedAppConfig
import app.security.ssl.SslTrustManager
import app.arch.binding.optional.DataStreams
import com.evvoto.apis.retrofit.base.converters.ConverterFactoryProvider
import com.evvoto.businesslogic.api.config.ClientTokenRequestConfig
import com.evvoto.businesslogic.api.config.RequestConfig
import com.evvoto.businesslogic.api.config.UserTokenRequestConfig
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.KoinComponent

class ApiFactory constructor(tokenType: TokenType) : KoinComponent {

    private val retrofit: RetrofitServiceFactory

    init {
        // Each dependency is resolved eagerly from the dependency container
        val dataStreams: DataStreams = getKoin().instanceRegistry.resolve(InstanceRequest("", DataStreams::class, null, emptyParameterDefinition())) as DataStreams
        val sslTrustManager: SslTrustManager = getKoin().instanceRegistry.resolve(InstanceRequest("", SslTrustManager::class, null, emptyParameterDefinition())) as SslTrustManager
        val cryptoCodec: CryptoCodec = getKoin().instanceRegistry.resolve(InstanceRequest("", CryptoCodec::class, null, emptyParameterDefinition())) as CryptoCodec
        val connectionSpecProvider: ConnectionSpecProvider = getKoin().instanceRegistry.resolve(InstanceRequest("", ConnectionSpecProvider::class, null, emptyParameterDefinition())) as ConnectionSpecProvider
        val brandedAppConfig: BrandedAppConfig = getKoin().instanceRegistry.resolve(InstanceRequest("", BrandedAppConfig::class, null, emptyParameterDefinition())) as BrandedAppConfig
        // The when covers all three TokenType values, so a new value needs a branch here; for
        // example USER_TOKEN resolves UserTokenRequestConfig, while NONE resolves the base
        // RequestConfig.
        val requestConfig: RequestConfig = when (tokenType) {
            TokenType.CLIENT_TOKEN -> {
                val requestConfig: ClientTokenRequestConfig = getKoin().instanceRegistry.resolve(InstanceRequest("", ClientTokenRequestConfig::class, null, emptyParameterDefinition())) as ClientTokenRequestConfig
                requestConfig
            }
            TokenType.USER_TOKEN -> {
                val requestConfig: UserTokenRequestConfig = getKoin().instanceRegistry.resolve(InstanceRequest("", UserTokenRequestConfig::class, null, emptyParameterDefinition())) as UserTokenRequestConfig
                requestConfig
            }
            TokenType.NONE -> {
                val requestConfig: RequestConfig = getKoin().instanceRegistry.resolve(InstanceRequest("", RequestConfig::class, null, emptyParameterDefinition())) as RequestConfig
                requestConfig
            }
        }
        // A new provider is created for each factory rather than resolved from Koin, and only its
        // cloudResponseConverter is used.
        val converterFactoryProvider = ConverterFactoryProvider()

        retrofit = RetrofitServiceFactory(
            requestConfig = requestConfig,
            dataStreams = dataStreams,
            sslTrustManager = sslTrustManager,
            cryptoCodec = cryptoCodec,
            connectionSpecProvider = connectionSpecProvider,
            brandedAppConfig = brandedAppConfig,
            converterFactory = converterFactoryProvider.cloudResponseConverter()
        )
    }

    /**
     * Every API created by one factory shares the same retrofit instance and therefore the same
     * token configuration.
     */
    fun <S : Any?> createApi(api: Class<S>): S = retrofit.create(api)
}
