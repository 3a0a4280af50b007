package com.dordanix.frogcam.base.network

import app.core.api.client.base.ConnectionSpecProvider
import app.core.api.client.base.factory.RetrofitServiceFactory
import app.model.CryptoCodec
import app.branding.BrandedAppConfig
import app.security.ssl.SslTrustManager
import app.arch.binding.optional.DataStreams
import com.evvoto.apis.retrofit.base.converters.ConverterFactoryProvider
import com.evvoto.businesslogic.api.config.ClientTokenRequestConfig
import com.evvoto.businesslogic.api.config.RequestConfig
import com.evvoto.businesslogic.api.config.UserTokenRequestConfig
import f.a.b.d.d_2
import f.a.b.e.b_2
import f.a.h.a_2

class ApiFactory constructor(tokenType: TokenType) : a_2 {

    private val retrofit: RetrofitServiceFactory

    init {
        // Each dependency is resolved eagerly from the dependency container
        val dataStreams: DataStreams = a().a().a(d_2("", DataStreams::class, null, b_2.a())) as DataStreams
        val sslTrustManager: SslTrustManager = a().a().a(d_2("", SslTrustManager::class, null, b_2.a())) as SslTrustManager
        val cryptoCodec: CryptoCodec = a().a().a(d_2("", CryptoCodec::class, null, b_2.a())) as CryptoCodec
        val connectionSpecProvider: ConnectionSpecProvider = a().a().a(d_2("", ConnectionSpecProvider::class, null, b_2.a())) as ConnectionSpecProvider
        val brandedAppConfig: BrandedAppConfig = a().a().a(d_2("", BrandedAppConfig::class, null, b_2.a())) as BrandedAppConfig
        val requestConfig: RequestConfig = when (tokenType) {
            TokenType.CLIENT_TOKEN -> {
                val requestConfig: ClientTokenRequestConfig = a().a().a(d_2("", ClientTokenRequestConfig::class, null, b_2.a())) as ClientTokenRequestConfig
                requestConfig
            }
            TokenType.USER_TOKEN -> {
                val requestConfig: UserTokenRequestConfig = a().a().a(d_2("", UserTokenRequestConfig::class, null, b_2.a())) as UserTokenRequestConfig
                requestConfig
            }
            TokenType.NONE -> {
                val requestConfig: RequestConfig = a().a().a(d_2("", RequestConfig::class, null, b_2.a())) as RequestConfig
                requestConfig
            }
        }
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

    fun <S : Any?> createApi(api: Class<S>): S = retrofit.create(api)
}
