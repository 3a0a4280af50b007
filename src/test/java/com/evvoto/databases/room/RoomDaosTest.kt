package com.evvoto.databases.room

import android.database.sqlite.SQLiteDatabase
import app.device.api.Country
import app.device.api.DeviceKind
import app.device.api.DeviceRemoteApi
import app.di.modules.KoinStarter
import app.di.modules.RoomDatabaseModule
import app.endpoint.EndpointRepository
import app.endpoint.MobileEndpoint
import app.user.Account
import app.user.AccountRepository
import app.user.Address
import app.user.User
import app.verification.MfaType
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.logger.AndroidLogger
import org.koin.dsl.module.module
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RoomDaosTest {

    @Before
    fun startKoin() = KoinStarter.start(RuntimeEnvironment.getApplication(), listOf(module(definition = RoomDatabaseModule)), AndroidLogger())

    private fun <T : Any> get(type: Class<T>): T = KoinJavaComponent.get(type)

    private val all = DeviceKind.values()

    @Test
    fun countriesAreStoredInOrderAndASyncReplacesThem() {
        val dao = get(DeviceRemoteApi::class.java)
        dao.saveDevices(arrayOf(Country("DE", "Germany", DeviceKind.HARDWARE), Country("AT", "Austria", DeviceKind.NON_HARDWARE)))
            .subscribeOn(Schedulers.io()).blockingAwait()
        assertEquals(listOf("DE", "AT"), dao.queryDevices(all).subscribeOn(Schedulers.io()).blockingGet().map { it.code })
        assertEquals(listOf("AT"), dao.queryDevices(arrayOf(DeviceKind.NON_HARDWARE)).subscribeOn(Schedulers.io()).blockingGet().map { it.code })

        dao.saveDevices(arrayOf(Country("DE", "Deutschland", DeviceKind.HARDWARE))).subscribeOn(Schedulers.io()).blockingAwait()
        assertEquals(listOf(Country("DE", "Deutschland", DeviceKind.HARDWARE)),
            dao.queryDevices(all).subscribeOn(Schedulers.io()).blockingGet().toList())
    }

    @Test
    fun endpointsAndAccountSurviveAMigrationFromVersion1() {
        val file = RuntimeEnvironment.getApplication().getDatabasePath("Evvoto")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE `countries` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `country_market` TEXT NOT NULL, `sorting` INTEGER NOT NULL, PRIMARY KEY(`code`))")
            execSQL("INSERT INTO countries VALUES ('FR', 'France', 'HARDWARE', 0)")
            version = 1
            close()
        }
        assertEquals("France", get(DeviceRemoteApi::class.java).queryDevices(all).subscribeOn(Schedulers.io()).blockingGet().single().name)

        val endpoints = get(EndpointRepository::class.java)
        val endpoint = MobileEndpoint("e1", "frogcam", Date(1000), "Pixel")
        endpoints.insert(endpoint).subscribeOn(Schedulers.io()).blockingAwait()
        assertEquals(listOf(endpoint), endpoints.get().subscribeOn(Schedulers.io()).blockingGet().toList())
        endpoints.sync(arrayOf(endpoint.copy(uuid = "e2"))).subscribeOn(Schedulers.io()).blockingAwait()
        assertEquals(listOf("e2"), endpoints.get().subscribeOn(Schedulers.io()).blockingGet().map { it.uuid })

        val accounts = get(AccountRepository::class.java)
        val user = User("u1", "a@b.example", "Ann", "DE", "de", null, MfaType.SMS, "+49111")
        val account = Account(user, true, Address("a1", "+49222"))
        accounts.sync(account).subscribeOn(Schedulers.io()).blockingAwait()
        assertEquals(account, accounts.get().subscribeOn(Schedulers.io()).blockingGet())
        accounts.clear().subscribeOn(Schedulers.io()).blockingAwait()
        assertEquals(null, accounts.get().subscribeOn(Schedulers.io()).blockingGet())
    }
}
