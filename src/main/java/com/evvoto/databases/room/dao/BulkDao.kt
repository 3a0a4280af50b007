/*
 * Adds bulk insert and delete-by-exclusion operations to CrudDao.
 */
package com.evvoto.databases.room.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import io.reactivex.Single

interface BulkDao<T>: CrudDao<T> {
  /**
   * With IGNORE, Room returns one row id per item in order, and -1 for items skipped by a
   * conflict; CountriesDaoImpl uses this to pick the rows to update.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  fun insertIgnoring(items: Array<T>): Single<Array<Long>>

  @androidx.room.Transaction
  fun deleteRowsWhere(items: Array<T>, filterColumn: String, filterValue: Any)

  @androidx.room.Transaction
  fun deleteRows(items: Array<T>)
}
