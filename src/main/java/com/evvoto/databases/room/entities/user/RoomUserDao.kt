/*
 * Room DAO for the users table, identified by uuid both for single lookups and for the BulkDao
 * delete hooks.
 */
package com.evvoto.databases.room.entities.user

import androidx.room.Dao
import androidx.room.Query
import com.evvoto.databases.room.dao.BulkDao
import io.reactivex.Completable
import io.reactivex.Maybe

@Dao
abstract class RoomUserDao : BulkDao<RoomUser> {

    /**
     * Deletes each user whose uuid is not in excluded. For example, with stored a and b and
     * excluded [b], only a is removed.
     */
    override fun deleteRows(excluded: Array<RoomUser>) =
        deleteExcludingIds(excluded.map { it.uuid }.toTypedArray())

    /**
     * filterValue is cast to String, and the cast throws ClassCastException for any other type.
     */
    override fun deleteRowsWhere(excluded: Array<RoomUser>, filterColumn: String, filterValue: Any) =
        deleteExcludingIdsWhere(excluded.map { it.uuid }.toTypedArray(), filterColumn, filterValue as String)

    @Query("DELETE FROM users")
    abstract fun deleteAll(): Completable

    @Query("SELECT * FROM users")
    abstract fun getAll(): Maybe<Array<RoomUser>>

    /**
     * Completes empty when no user has this uuid, and AccountDaoImpl's getUser turns that into an
     * empty Optional.
     */
    @Query("SELECT * FROM users WHERE uuid = :uuid")
    abstract fun get(uuid: String): Maybe<RoomUser>

    @Query("DELETE FROM users WHERE uuid NOT IN (:ids)")
    abstract fun deleteExcludingIds(ids: Array<String>)

    @Query("DELETE FROM users WHERE uuid NOT IN (:ids) AND :filterColumn=:filterValue")
    abstract fun deleteExcludingIdsWhere(ids: Array<String>, filterColumn: String, filterValue: String)
}
