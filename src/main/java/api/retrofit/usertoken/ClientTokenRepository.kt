/*
 * Fetches an app-level client token over HTTP and hands it out as a domain ClientToken. The
 * primary constructor takes a ready service and mapper, so either can be injected. The annotated
 * secondary constructor builds the Retrofit service itself from config, schedulers, TLS, codec and
 * connection dependencies, and pairs it with a plain ClientTokenMapper. Each fetchClientToken call
 * maps the response through mapFrom, and this class keeps no token between calls.
 */
package api.retrofit.usertoken

import api.retrofit.mapping.Mapper
import app.arch.binding.optional.DataStreams
import app.arch.binding.token.ClientToken
import app.arch.binding.token.ClientTokenProvider
import app.branding.BrandedAppConfig
import app.model.CryptoCodec
import app.model.annotation.ConstructorAnnotation
import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import com.evvoto.apis.retrofit.base.factory.RetrofitServiceFactory
import app.security.ssl.SslTrustManager
import com.evvoto.apis.retrofit.base.converters.ConverterFactoryProvider
import com.evvoto.businesslogic.api.config.SecretsRequestConfig
import io.reactivex.Single

class ClientTokenRepository(private val api: ClientTokenService, private val clientTokenMapper: Mapper<ClientToken, ClientTokenResponse>) : ClientTokenProvider {

    /**
     * A Gson converter is used here because ClientTokenResponse names its snake_case JSON keys
     * through SerializedName.
     */
    @ConstructorAnnotation
    constructor(settings: SecretsRequestConfig, schedulerProvider: DataStreams, trustManager: SslTrustManager, base64Transformer: CryptoCodec, connectionSpecProvider: ConnectionSpecProvider, stringProvider: BrandedAppConfig) : this(
            RetrofitServiceFactory(settings, schedulerProvider, trustManager, base64Transformer, connectionSpecProvider, stringProvider, ConverterFactoryProvider().gsonConverterFactory()).create(ClientTokenService::class.java),
            ClientTokenMapper()
    )

    // region ClientTokenProvider Methods

    override fun fetchClientToken(): Single<ClientToken> = api.requestClientToken().map { clientToken ->
        clientTokenMapper.mapFrom(clientToken)
    }
    // endregion
}
