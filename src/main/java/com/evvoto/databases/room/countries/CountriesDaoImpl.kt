/*
 * Reads and replaces the stored country list through RoomCountryDao, converting between Country
 * and RoomCountry with RoomCountryMapper. A read takes one snapshot of the reactive query. A save
 * inserts new rows, updates rows whose insert conflicted, then deletes every row whose code is
 * absent from the saved array.
 */
package com.evvoto.databases.room.countries

import app.arch.binding.rx.ObservableTransformers
import app.arch.binding.rx.RxMarker
import app.device.api.DeviceRemoteApi
import app.device.api.Country
import app.device.api.DeviceKind
import app.model.annotation.ConstructorAnnotation
import com.evvoto.databases.room.RoomDatabase
import com.evvoto.databases.room.RoomDatabaseWrapper
import com.evvoto.databases.room.dao.BulkDeleteMapper
import io.reactivex.Completable
import io.reactivex.Single

class CountriesDaoImpl(
  private val dao: RoomCountryDao,
  private val countryMapper: RoomCountryMapper,
  private val transactionManager: ObservableTransformers
): DeviceRemoteApi {

  /**
   * Precondition: database must be a RoomDatabaseWrapper, or the cast throws ClassCastException;
   * each instance built this way gets its own new RoomCountryMapper.
   */
  @ConstructorAnnotation
  constructor(database: RxMarker, transactionManager: ObservableTransformers)
    : this((database as RoomDatabaseWrapper).database
    , RoomCountryMapper()
    , transactionManager)

  constructor(database: RoomDatabase
      , countryMapper: RoomCountryMapper
      , transactionManager: ObservableTransformers)
    : this(database.countryDao, countryMapper, transactionManager)

  /**
   * first() turns the query stream into one result: its first emission, or an empty array if the
   * stream completes without emitting.
   */
  override fun queryDevices(markets: Array<DeviceKind>): Single<Array<Country>> {
    return dao.findByMarkets(markets)
      .first(emptyArray())
      .map(countryMapper::toCountries)
  }

  /**
   * Example: saving [A, B, C] where only B is stored gives row ids like [4, -1, 5], so only B goes
   * to the update; afterwards every row whose code is not A, B or C is deleted.
   */
  override fun saveDevices(countries: Array<Country>): Completable {
    // The mapping runs only on subscription, and each element's array index is passed to the
    // mapper as its position.
    return Single.fromCallable { countryMapper.toRoomCountries(countries) }
    // Insert them in bulk ignoring conflicts, then update those that could not be inserted
      .flatMapCompletable { roomCountries ->
        dao.insertIgnoring(roomCountries)
          .flatMap { rowIds ->
            // Rows whose insertion returned -1 already exist and are updated instead.
            val countriesToUpdate = rowIds.mapIndexedNotNull { index, rowId ->
              if (rowId == -1L) roomCountries[index] else null
            }.toTypedArray()

            // toSingleDefault passes on the full mapped array, not just the updated rows, because
            // the delete step needs every code to keep; the insert, update and delete chain is
            // then handed to transactionManager.applyCompletable.
            dao.insertAll(countriesToUpdate)
              .toSingleDefault(roomCountries)
          }
          // Remove from the database the countries that are not among the saved ones.
          .flatMapCompletable(BulkDeleteMapper<RoomCountry, Any>(dao, null, null))
          .run(transactionManager::applyCompletable)
      }
  }

}
