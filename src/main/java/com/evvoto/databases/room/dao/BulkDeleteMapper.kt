/*
 * RxJava function that turns an array of rows into a deferred delete of every other row through
 * BulkDao, optionally limited by a column filter.
 */
package com.evvoto.databases.room.dao

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class BulkDeleteMapper<T, R>(
  private val dao: BulkDao<T>,
  private val filterColumn: String?,
  private val filterValue: Any?
): Function<Array<T>, CompletableSource> {

  override fun apply(values: Array<T>): CompletableSource {
    // The local copies let the null checks below narrow both values to non-null inside the
    // lambdas.
    val filterColumn = filterColumn
    val filterValue = filterValue

    // The filtered delete is used only when both column and value are set; if either is null,
    // deleteRows runs without a filter.
    val completable = if (filterColumn != null && filterValue != null) {
      Completable.fromCallable { dao.deleteRowsWhere(values, filterColumn, filterValue) }
    } else {
      // fromCallable defers the delete until subscription and reports a thrown exception as
      // onError.
      Completable.fromCallable { dao.deleteRows(values) }
    }

    return completable
  }
}
