/*
 * Follows an ignoring bulk insert: it collects the users whose insert was skipped, passes them to
 * insertAll, and then emits the full input array.
 */
package com.evvoto.databases.room.entities.user

import com.evvoto.databases.room.dao.BulkDao
import io.reactivex.Single
import io.reactivex.functions.Function

internal class InsertIgnoringMapper(private val dao: BulkDao<RoomUser>,
                                    private val roomUsers: Array<RoomUser>) : Function<Array<Long>, Single<Array<RoomUser>>> {

    override fun apply(rowIds: Array<Long>): Single<Array<RoomUser>> {
        // A row id of -1 means the insert was ignored for that element
        val toReInsert = mutableListOf<RoomUser>()
        // rowIds and roomUsers are matched by index, so ids [5, -1] re-insert only roomUsers[1].
        for (i in rowIds.indices) {
            if (rowIds[i] == -1L) {
                toReInsert.add(roomUsers[i])
            }
        }

        return dao.insertAll(toReInsert.toTypedArray()).toSingleDefault(roomUsers)
    }

}
