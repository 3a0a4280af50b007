/*
 * Room DAO for the mobile_endpoints table. It reads rows sorted by name and deletes every row
 * whose uuid is missing from a given keep list.
 */
package com.evvoto.databases.room.endpoints

import androidx.room.Dao
import androidx.room.Query
import com.evvoto.databases.room.dao.BulkDao
import io.reactivex.Maybe

@Dao abstract class RoomMobileEndpointDao : BulkDao<MobileEndpoint> {
    /**
     * Despite its name, excluded holds the rows to keep, and all others are deleted.
     */
    override fun deleteRows(excluded: Array<MobileEndpoint>) = deleteIds(excluded.map { it.uuid }.toTypedArray())
    @Query("DELETE FROM mobile_endpoints WHERE mobile_endpoints.uuid NOT IN (:ids)") abstract fun deleteIds(ids: Array<String>)
    @Query("DELETE FROM mobile_endpoints WHERE mobile_endpoints.uuid NOT IN (:ids) AND :filterColumn = :filterValue")
    abstract fun deleteIdsWhere(ids: Array<String>, filterColumn: String, filterValue: String)
    /**
     * The filter value is cast to String, so a non-String value throws ClassCastException.
     */
    override fun deleteRowsWhere(excluded: Array<MobileEndpoint>, filterColumn: String, filterValue: Any) = deleteIdsWhere(excluded.map { it.uuid }.toTypedArray(), filterColumn, filterValue as String)
    @Query("SELECT * FROM mobile_endpoints ORDER BY name ASC")
    abstract fun getAll(): Maybe<Array<MobileEndpoint>>
}
