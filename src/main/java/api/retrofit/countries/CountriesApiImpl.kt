/*
 * Fetches the country list over Retrofit and turns it into domain Country objects for
 * DeviceSearchApi callers. The secondary constructor builds the Retrofit service from the request
 * config, schedulers, trust manager, codec, connection spec and branding config, and pairs it with
 * a default CountriesMapper. The primary constructor takes both directly, so either can be
 * replaced.
 */
package api.retrofit.countries

import api.retrofit.mapping.Mapper
import app.arch.binding.optional.DataStreams
import app.branding.BrandedAppConfig
import app.device.api.Country
import app.device.api.DeviceSearchApi
import app.model.CryptoCodec
import app.model.annotation.ConstructorAnnotation
import app.security.ssl.SslTrustManager
import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import com.evvoto.apis.retrofit.base.factory.RetrofitServiceFactory
import com.evvoto.businesslogic.api.config.ClientTokenRequestConfig
import io.reactivex.Single

class CountriesApiImpl(private val api: RetrofitCountriesApi, private val countriesMapper: Mapper<Array<Country>, CountryList>) : DeviceSearchApi {

    @ConstructorAnnotation
    constructor(settings: ClientTokenRequestConfig, schedulerProvider: DataStreams,
                trustManager: SslTrustManager, base64Transformer: CryptoCodec, connectionSpecProvider: ConnectionSpecProvider, stringProvider: BrandedAppConfig) : this(
            RetrofitServiceFactory(settings, schedulerProvider,
                    trustManager, base64Transformer, connectionSpecProvider, stringProvider)
                    .create(RetrofitCountriesApi::class.java),
            CountriesMapper())

    /**
     * The mapping runs inside the Single's map, so it happens only on subscription. An exception
     * thrown by the mapper becomes an error of the returned Single, and an empty list yields an
     * empty array.
     */
    override fun searchDevices(languageIdentifier: String): Single<Array<Country>> = api.fetchCountries(languageIdentifier).map { countriesMapper.mapFrom(it) }
}
