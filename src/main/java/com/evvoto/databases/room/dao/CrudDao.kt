/*
 * Combines the insert, update, delete and @Dao marker contracts for a row type T into one DAO
 * interface.
 */
package com.evvoto.databases.room.dao

interface CrudDao<T>: InsertDao<T>, MarkerDao<T>, UpdateDao<T>, DeleteDao<T>
