/*
 * Memberless interface that carries Room's @Dao annotation into the DAO hierarchy.
 */
package com.evvoto.databases.room.dao

import androidx.room.Dao

@Dao
interface MarkerDao<T>
