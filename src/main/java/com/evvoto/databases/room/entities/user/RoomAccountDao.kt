/*
 * Room DAO for the accounts table. Its rows are identified by user_uuid in the bulk-delete hooks
 * inherited from BulkDao.
 */
package com.evvoto.databases.room.entities.user

import androidx.room.Dao
import androidx.room.Query
import com.evvoto.databases.room.dao.BulkDao
import io.reactivex.Completable
import io.reactivex.Maybe

@Dao
abstract class RoomAccountDao : BulkDao<Account> {

    /**
     * Removes every account whose user_uuid is not among the given rows. For example, with stored
     * u1, u2 and u3 and excluded [u1], u2 and u3 are deleted.
     */
    override fun deleteRows(excluded: Array<Account>) =
        deleteExcludingIds(excluded.map { it.userUuid }.toTypedArray())

    /**
     * filterValue must be a String, or the cast throws ClassCastException.
     */
    override fun deleteRowsWhere(excluded: Array<Account>, filterColumn: String, filterValue: Any) =
        deleteExcludingIdsWhere(excluded.map { it.userUuid }.toTypedArray(), filterColumn, filterValue as String)

    @Query("SELECT * FROM accounts")
    abstract fun getAll(): Maybe<Array<Account>>

    @Query("DELETE FROM accounts WHERE user_uuid NOT IN (:ids)")
    abstract fun deleteExcludingIds(ids: Array<String>)

    @Query("DELETE FROM accounts WHERE user_uuid NOT IN (:ids) AND :filterColumn=:filterValue")
    abstract fun deleteExcludingIdsWhere(ids: Array<String>, filterColumn: String, filterValue: String)

    @Query("DELETE FROM accounts")
    abstract fun deleteAll(): Completable
}
