package backend

import api.retrofit.usertoken.ClientTokenService
import api.retrofit.usertoken.OAuthService
import app.mapping.failure.RetrofitCloudFailure
import app.verification.MfaType
import com.evvoto.apis.retrofit.entities.user.RetrofitAccountMapper
import com.evvoto.apis.retrofit.entities.user.RetrofitCreateUserBody
import com.evvoto.apis.retrofit.entities.user.RetrofitUserApi
import com.evvoto.apis.retrofit.entities.user.RetrofitUsersApi
import com.google.gson.Gson
import okhttp3.Credentials
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The app's Retrofit interfaces against the backend stand-in (under Robolectric, as Retrofit sees Android). */
@RunWith(RobolectricTestRunner::class)
class BackendTest {

    private val backend = Backend(0).start()
    private val clientCredentials = Credentials.basic(Backend.CLIENT_ID, Backend.CLIENT_SECRET)

    @After
    fun stop() = backend.stop()

    private fun <T> api(service: Class<T>, authorization: String): T = Retrofit.Builder()
        .baseUrl(backend.baseUrl())
        .client(OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", authorization).build()) }
            .build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)

    @Test
    fun signUpThenPasswordGrantGivesAccessToTheAccount() {
        val clientToken = api(ClientTokenService::class.java, clientCredentials).requestClientToken().blockingGet().accessToken
        api(RetrofitUsersApi::class.java, "Bearer $clientToken")
            .createUser(RetrofitCreateUserBody("ann@example.com", "Secret123", "de", "de", "Europe/Berlin", null))
            .blockingGet()

        val token = api(OAuthService::class.java, clientCredentials)
            .requestTokenByPassword("ann@example.com", "Secret123", "device-1").blockingGet()
        val account = RetrofitAccountMapper()
            .mapFrom(api(RetrofitUserApi::class.java, "Bearer ${token.accessToken}").getAccount().blockingGet())

        assertEquals("ann@example.com", account.user.email)
        assertEquals("DE", account.user.countryCode)
        assertEquals(MfaType.NONE, account.user.mfaType)
    }

    @Test
    fun wrongPasswordAnswersWithTheCloudFailure() {
        backend.addUser("bob@example.com", "Secret123")

        val error = assertThrows(HttpException::class.java) {
            api(OAuthService::class.java, clientCredentials).requestTokenByPassword("bob@example.com", "wrong-password", "device-1").blockingGet()
        }

        assertEquals(400, error.code())
        val failure = Gson().fromJson(error.response()!!.errorBody()!!.string(), RetrofitCloudFailure::class.java)
        assertEquals("user.InvalidPassword", failure.failureReason)
    }
}
