/*
 * Declares Room updates that match rows by primary key; items with no matching row write nothing.
 */
package com.evvoto.databases.room.dao

import androidx.room.Update
import io.reactivex.Completable

interface UpdateDao<T> {
  @Update
  fun insertAll(items: Array<T>): Completable

  @Update
  fun update(item: T): Completable
}
