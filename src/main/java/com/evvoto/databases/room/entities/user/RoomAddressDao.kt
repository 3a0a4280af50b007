/*
 * Room DAO for the addresses table, identified by id both for single lookups and for the BulkDao
 * delete hooks.
 */
package com.evvoto.databases.room.entities.user

import androidx.room.Dao
import androidx.room.Query
import com.evvoto.databases.room.dao.BulkDao
import io.reactivex.Completable
import io.reactivex.Maybe

@Dao
abstract class RoomAddressDao : BulkDao<RoomAddress> {
    /**
     * Deletes each address whose id is not in excluded, so only the rows passed in are kept.
     */
    override fun deleteRows(excluded: Array<RoomAddress>) =
        deleteExcludingIds(excluded.map { it.id }.toTypedArray())

    /**
     * filterValue is cast to String, and the cast throws ClassCastException for any other type.
     */
    override fun deleteRowsWhere(excluded: Array<RoomAddress>, filterColumn: String, filterValue: Any) =
        deleteExcludingIdsWhere(excluded.map { it.id }.toTypedArray(), filterColumn, filterValue as String)

    @Query("DELETE FROM addresses")
    abstract fun deleteAll(): Completable

    /**
     * Completes empty when no row has this id.
     */
    @Query("SELECT * FROM addresses WHERE id = :id")
    abstract fun get(id: String): Maybe<RoomAddress>

    @Query("DELETE FROM addresses WHERE id NOT IN (:ids)")
    abstract fun deleteExcludingIds(ids: Array<String>)

    @Query("DELETE FROM addresses WHERE id NOT IN (:ids) AND :filterColumn=:filterValue")
    abstract fun deleteExcludingIdsWhere(ids: Array<String>, filterColumn: String, filterValue: String)
}
