/*
 * Adapts the VerificationApi contract to the MFA HTTP service. Each method builds its request and
 * returns the Retrofit call's Rx type as is. The secondary constructor builds the service through
 * RetrofitServiceFactory and creates its own MfaTypeMapper. The internal primary constructor takes
 * both ready-made. Requests that name a type always send VerificationMfaType.SMS mapped to the
 * wire enum.
 */
package app.mfa

import api.retrofit.mapping.Mapper
import app.branding.BrandedAppConfig
import app.model.CryptoCodec
import app.model.annotation.ConstructorAnnotation
import app.arch.binding.optional.DataStreams
import app.security.ssl.SslTrustManager
import app.verification.MfaType as VerificationMfaType
import app.verification.VerificationApi
import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import com.evvoto.apis.retrofit.base.factory.RetrofitServiceFactory
import com.evvoto.businesslogic.api.config.UserTokenRequestConfig
import io.reactivex.Completable
import io.reactivex.Single

class MfaRepositoryImpl internal constructor(
    private val mfaApi: MfaRetrofitApi,
    private val mfaTypeMapper: Mapper<VerificationMfaType, MfaType>
) : VerificationApi {

    @ConstructorAnnotation
    constructor(
        userApiSettings: UserTokenRequestConfig,
        schedulerProvider: DataStreams,
        trustManager: SslTrustManager,
        base64Transformer: CryptoCodec,
        connectionSpecProvider: ConnectionSpecProvider,
        stringProvider: BrandedAppConfig
    ) : this(
        mfaApi = RetrofitServiceFactory(
            userApiSettings,
            schedulerProvider,
            trustManager,
            base64Transformer,
            connectionSpecProvider,
            stringProvider
        ).create(MfaRetrofitApi::class.java),
        mfaTypeMapper = MfaTypeMapper()
    )

    /**
     * The code is sent in a JSON body together with the SMS type, and the Single carries the
     * server's boolean verdict.
     */
    override fun verifyWith(code: String): Single<Boolean> =
        mfaApi.verifyMfa(RetrofitVerifyMfaBody(code, mfaTypeMapper.mapTo(VerificationMfaType.SMS)))

    /**
     * Enabling sends the phone number with the SMS type, and the Completable has no result beyond
     * success or error.
     */
    override fun sendCode(phoneNumber: String): Completable =
        mfaApi.enableMfa(RetrofitEnableMfaBody(mfaTypeMapper.mapTo(VerificationMfaType.SMS), phoneNumber))

    /**
     * The code goes as the query parameter code1, with no type attached.
     */
    override fun deactivate(code: String): Single<Boolean> =
        mfaApi.disableMfa(code)

    /**
     * Sends an empty POST, so the target number must already be known to the server from an
     * earlier enable call.
     */
    override fun resendCode(): Completable =
        mfaApi.sendSmsForMfa()


}
