/*
 * Implements UserRepository over the Room user DAO and treats the first stored row as the user.
 * clear deletes every row. sync writes through an insert-ignore, re-inserts the skipped rows and
 * then runs a bulk delete step, all wrapped by the transaction transformer.
 */
package com.evvoto.databases.room.entities.user

import app.arch.binding.rx.ObservableTransformers
import app.arch.binding.rx.RxMarker
import app.user.User
import app.user.UserRepository
import app.model.annotation.ConstructorAnnotation
import com.evvoto.databases.room.RoomDatabase
import com.evvoto.databases.room.RoomDatabaseWrapper
import com.evvoto.databases.room.dao.BulkDeleteMapper
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

class UserDaoImpl internal constructor(
    private val dao: RoomUserDao,
    private val userMapper: RoomUserMapper,
    private val transactionManager: ObservableTransformers
) : UserRepository {

    internal constructor(
        database: RoomDatabase,
        userMapper: RoomUserMapper,
        transactionManager: ObservableTransformers
    ) : this(database.userDao, userMapper, transactionManager)

    /**
     * This constructor takes only an RxMarker, which must really be a RoomDatabaseWrapper, or the
     * cast throws ClassCastException.
     */
    @ConstructorAnnotation
    constructor(
        database: RxMarker,
        transactionManager: ObservableTransformers
    ) : this((database as RoomDatabaseWrapper).database, RoomUserMapper(), transactionManager)

    override fun clear() = dao.deleteAll()

    override fun get() = dao.getAll()
        .flatMap {
            // An empty table completes without a value instead of failing, and with several rows
            // only the first one is mapped.
            if (it.isEmpty()) {
                Maybe.empty()
            } else {
                Maybe.just(userMapper.map(it.first()))
            }
        }

    override fun sync(user: User): Completable =
        Single.fromCallable { arrayOf(userMapper.toRoomUser(user)) }
            .flatMapCompletable {
                // Order matters here: ignored rows are re-inserted before BulkDeleteMapper gets
                // the array, and applyCompletable wraps the whole chain with the transaction
                // manager.
                dao.insertIgnoring(it)
                    .flatMap(InsertIgnoringMapper(dao, it))
                    .flatMapCompletable(BulkDeleteMapper<RoomUser, Any>(dao, null, null))
                    .let(transactionManager::applyCompletable)
            }

}
