package app.di.modules

import app.account.GetAccountUseCase
import app.account.GetPhoneNumberUseCaseImpl
import app.user.Account
import app.user.Address
import app.user.User
import app.verification.MfaType
import io.reactivex.Maybe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.logger.AndroidLogger
import org.koin.dsl.module.module
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KoinModulesTest {

    @Test
    fun appFactoryResolvesItsConstructorArgumentsFromTheModule() {
        val user = User("u1", "a@b.example", "Ann", "DE", "de", null, MfaType.SMS, "+49111")
        val account = Account(user, false, null as Address?)
        val appModule = module {
            single<GetAccountUseCase> { object : GetAccountUseCase { override fun get() = Maybe.just(account) } }
            factory(definition = PhoneNumberUseCaseFactory(this))
        }
        KoinStarter.start(RuntimeEnvironment.getApplication(), listOf(appModule), AndroidLogger())

        val useCase = KoinJavaComponent.get(GetPhoneNumberUseCaseImpl::class.java)
        assertEquals("+49111", useCase.get().blockingGet())
        assertNotSame(useCase, KoinJavaComponent.get(GetPhoneNumberUseCaseImpl::class.java))
    }
}
