/*
 * Implements EndpointService over RetrofitNotificationApi. Calls that return endpoints convert the
 * Retrofit models to MobileEndpoint inside the Single with map. Calls without a result pass the
 * Completable through unchanged. The secondary constructor builds the Retrofit service with
 * RetrofitServiceFactory and creates both mappers. The list mapper wraps its own
 * RetrofitMobileEndpointMapper instance, so single and list conversions copy fields identically.
 */
package app.network.snooze

import api.retrofit.mapping.Mapper
import app.arch.binding.optional.DataStreams
import app.branding.BrandedAppConfig
import app.endpoint.EndpointService
import app.endpoint.MobileEndpoint
import app.model.CryptoCodec
import app.model.annotation.ConstructorAnnotation
import app.security.ssl.SslTrustManager
import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import com.evvoto.apis.retrofit.base.factory.RetrofitServiceFactory
import com.evvoto.businesslogic.api.config.UserTokenRequestConfig
import io.reactivex.Completable
import io.reactivex.Single

class NotificationApiImpl internal constructor(
        private val api: RetrofitNotificationApi,
        private val mobileEndpointMapper: Mapper<MobileEndpoint, RetrofitMobileEndpoint>,
        private val mobileEndpointsMapper: Mapper<Array<MobileEndpoint>, RetrofitMobileEndpoints>
)
    : EndpointService {

    @ConstructorAnnotation
    constructor(
            settings: UserTokenRequestConfig,
            schedulerProvider: DataStreams,
            trustManager: SslTrustManager,
            base64Transformer: CryptoCodec,
            connectionSpecProvider: ConnectionSpecProvider,
            stringProvider: BrandedAppConfig
    ) : this(
            RetrofitServiceFactory(settings, schedulerProvider, trustManager, base64Transformer, connectionSpecProvider, stringProvider)
                    .create(RetrofitNotificationApi::class.java),
            RetrofitMobileEndpointMapper(),
            RetrofitMobileEndpointsMapper(RetrofitMobileEndpointMapper())
    )

    /**
     * The mapper runs only when the call succeeds, and an error passes through map untouched. An
     * empty list becomes an empty array.
     */
    override fun getEndpoints(): Single<Array<MobileEndpoint>> = api.getMobileEndpoints().map {
        mobileEndpointsMapper.mapFrom(it)
    }

    /**
     * All three values are sent as query parameters rather than a body. The inferred return type
     * is Single<MobileEndpoint>, holding the record the server created.
     */
    override fun registerEndpoint(applicationName: String, deviceName : String, deviceToken: String) =
            api.createMobileEndpoint(applicationName = applicationName, deviceName = deviceName, deviceToken = deviceToken).map {
        mobileEndpointMapper.mapFrom(it)
    }

    /**
     * Sends a PUT that replaces the device name and token of endpoint uuid, then maps the server's
     * returned record.
     */
    override fun fetchEndpoint(uuid: String, deviceName : String, deviceToken: String) =
            api.updateMobileEndpoint(uuid, deviceName, deviceToken).map {
                mobileEndpointMapper.mapFrom(it)
            }

    /**
     * Returns the DELETE call's Completable directly, with nothing to map.
     */
    override fun removeEndpoint(uuid: String) = api.deleteMobileEndpoint(uuid)

    /**
     * The pause request goes to a separate notification/v1 path and carries both uuids and the
     * hour count in a JSON body. Hours are passed through with no range check here.
     */
    override fun updateEndpointStatus(endpointUuid: String, deviceUuid: String, hours: Int): Completable = api.pauseMobileEndpoint(
            SnoozeMobileEndpointPayload(deviceUuid = deviceUuid, endpointUuid = endpointUuid, pauseHours = hours)
    )
}
