/*
 * Declares a Room delete of one row, matched by its primary key.
 */
package com.evvoto.databases.room.dao

import androidx.room.Delete
import io.reactivex.Completable

interface DeleteDao<T> {
  @Delete
  fun delete(item: T): Completable
}
