/*
 * Room DAO for the countries table: a market-filtered, sorted query, plus the delete hooks that
 * BulkDeleteMapper reaches through BulkDao.
 */
package com.evvoto.databases.room.countries

import androidx.room.Dao
import androidx.room.Query
import app.device.api.DeviceKind
import com.evvoto.databases.room.dao.BulkDao
import io.reactivex.Flowable

@Dao
abstract class RoomCountryDao: BulkDao<RoomCountry> {

  /**
   * The given rows are the ones kept: their codes feed a NOT IN delete, so every other row is
   * removed.
   */
  override fun deleteRows(excluded: Array<RoomCountry>) {
    val uuids = excluded.map { country -> country.code }.toTypedArray()
    deleteByUuids(uuids)
  }

  /**
   * filterValue must be a String; any other type fails the cast with ClassCastException.
   */
  override fun deleteRowsWhere(excluded: Array<RoomCountry>, filterColumn: String, filterValue: Any) {
    val uuids = excluded.map { country -> country.code }.toTypedArray()
    deleteByUuidsWhere(uuids, filterColumn, filterValue as String)
  }

  @Query("""
    SELECT * FROM countries
    WHERE country_market IN (:markets)
    ORDER BY sorting ASC
    """
  )
  /**
   * Room emits again on each change to the table, so a caller wanting one snapshot must limit the
   * stream, as CountriesDaoImpl does with first().
   */
  abstract fun findByMarkets(markets: Array<DeviceKind>): Flowable<Array<RoomCountry>>

  @Query("DELETE FROM countries WHERE code NOT IN (:uuids)")
  abstract fun deleteByUuids(uuids: Array<String>)

  @Query("DELETE FROM countries WHERE code NOT IN (:uuids) AND :filterColumn = :filterValue")
  abstract fun deleteByUuidsWhere(uuids: Array<String>, filterColumn: String, filterValue: String)
}
