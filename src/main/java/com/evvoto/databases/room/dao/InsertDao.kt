/*
 * Declares a single-row insert where a conflict ends the Completable with an error instead of
 * replacing data.
 */
package com.evvoto.databases.room.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import io.reactivex.Completable

interface InsertDao<T> {
  @Insert(onConflict = OnConflictStrategy.ABORT)
  fun insert(item: T): Completable
}
