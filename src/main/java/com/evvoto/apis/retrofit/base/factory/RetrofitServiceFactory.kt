package com.evvoto.apis.retrofit.base.factory

import api.retrofit.mapping.Mapper
import app.arch.binding.error.CloudFailureEntity
import app.arch.binding.optional.DataStreams
import app.branding.BrandedAppConfig
import app.mapping.failure.RetrofitCloudFailure
import app.mapping.failure.RetrofitCloudFailureMapper
import app.model.CryptoCodec
import app.security.ssl.SslTrustManager
import com.dordanix.frogcam.base.network.OkHttpClientFactory
import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import com.evvoto.apis.retrofit.base.converters.ConverterFactoryProvider
import com.evvoto.businesslogic.api.CloudException
import com.evvoto.businesslogic.api.config.RequestConfig
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/**
 * Builds the Retrofit services of one [RequestConfig]: its base URL and user agent, HTTP Basic client credentials
 * or a Bearer client / user token on every request, the app's trust manager and TLS spec, RxJava 2 return types
 * whose errors arrive as [CloudException].
 */
class RetrofitServiceFactory @JvmOverloads constructor(
    private val requestConfig: RequestConfig,
    private val dataStreams: DataStreams,
    private val sslTrustManager: SslTrustManager,
    private val cryptoCodec: CryptoCodec,
    private val connectionSpecProvider: ConnectionSpecProvider,
    private val brandedAppConfig: BrandedAppConfig,
    private val converterFactory: Converter.Factory = ConverterFactoryProvider().cloudResponseConverter()
) {

    private val failureMapper: Mapper<CloudFailureEntity, RetrofitCloudFailure> = RetrofitCloudFailureMapper()

    private val retrofit: Retrofit by lazy {
        val client = OkHttpClientFactory.createBuilder(
            if (requestConfig.isSslEnabled()) sslTrustManager else null,
            requestConfig.getUserAgent(),
            connectionSpecProvider
        )
            .addInterceptor(Interceptor { chain ->
                val authorization = authorization()
                val request = chain.request()
                val start = System.currentTimeMillis()
                val response = chain.proceed(if (authorization == null) request else request.newBuilder().header("Authorization", authorization).build())
                requestConfig.getTimingTracker().onEvent(request.url().encodedPath(), System.currentTimeMillis() - start)
                requestConfig.getLogger().d(TAG, "${request.method()} ${request.url()} -> ${response.code()}")
                response
            })
            .retryOnConnectionFailure(requestConfig.isRetryable())
            .build()
        Retrofit.Builder()
            .baseUrl(requestConfig.getUrl())
            .client(client)
            .addCallAdapterFactory(CloudErrorCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(dataStreams.computation)))
            .addConverterFactory(converterFactory)
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    /** Client credentials (token endpoint), else the client token, else the user token when there is one. */
    private fun authorization(): String? {
        requestConfig.getCredentials()?.let {
            return "Basic " + cryptoCodec.decryptToString("${it.userName}:${it.password}".toByteArray())
        }
        requestConfig.getClientTokenUseCase()?.let { return "Bearer " + it.getToken().blockingGet().accessToken }
        return requestConfig.getUserTokenUseCase()?.getToken()?.blockingGet()?.let { "Bearer " + it.accessToken }
    }

    /** An error answer as the backend names it (key, message, field errors, MFA token), a failed connection as a network error. */
    private fun toCloudException(error: Throwable): Throwable = when (error) {
        is CloudException -> error
        is HttpException -> CloudException(error, error.code(), failure(error), brandedAppConfig)
        is java.io.IOException -> CloudException(error, 0, null, brandedAppConfig)
        else -> error
    }

    private fun failure(error: HttpException): CloudFailureEntity? = try {
        Gson().fromJson(error.response()?.errorBody()?.string(), RetrofitCloudFailure::class.java)
            ?.takeIf { it.failureReason != null }?.let { failureMapper.mapFrom(it) }
    } catch (e: RuntimeException) {
        null
    }

    private companion object {
        const val TAG = "RetrofitServiceFactory"
    }

    private inner class CloudErrorCallAdapterFactory(private val rx: CallAdapter.Factory) : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            @Suppress("UNCHECKED_CAST")
            val adapter = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
            return object : CallAdapter<Any, Any> by adapter {
                override fun adapt(call: retrofit2.Call<Any>): Any = when (val rx = adapter.adapt(call)) {
                    is Single<*> -> rx.onErrorResumeNext { e: Throwable -> Single.error(toCloudException(e)) }
                    is Completable -> rx.onErrorResumeNext { e -> Completable.error(toCloudException(e)) }
                    is Maybe<*> -> rx.onErrorResumeNext { e: Throwable -> Maybe.error(toCloudException(e)) }
                    is Observable<*> -> rx.onErrorResumeNext { e: Throwable -> Observable.error(toCloudException(e)) }
                    is Flowable<*> -> rx.onErrorResumeNext { e: Throwable -> Flowable.error(toCloudException(e)) }
                    else -> rx
                }
            }
        }
    }
}
