package com.evvoto.databases.room.entities.user

import com.evvoto.businesslogic.database.DaoTransactionManager
import com.evvoto.businesslogic.database.Database
import app.user.User
import com.evvoto.businesslogic.entities.user.UserDao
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
    private val transactionManager: DaoTransactionManager
) : UserDao {

    internal constructor(
        database: RoomDatabase,
        userMapper: RoomUserMapper,
        transactionManager: DaoTransactionManager
    ) : this(database.getAddressDao(), userMapper, transactionManager)

    @ConstructorAnnotation
    constructor(
        database: Database,
        transactionManager: DaoTransactionManager
    ) : this((database as RoomDatabaseWrapper).getDatabase(), RoomUserMapper(), transactionManager)

    override fun clear() = dao.deleteAll()

    override fun get() = dao.getAll()
        .flatMapMaybe {
            if (it.isEmpty()) {
                Maybe.empty()
            } else {
                Maybe.just(userMapper.map(it.first()))
            }
        }

    override fun sync(user: User): Completable =
        Single.fromCallable { arrayOf(userMapper.toRoomUser(user)) }
            .flatMapCompletable {
                dao.insertIgnoring(it)
                    .flatMap(InsertIgnoringMapper(dao, it))
                    .flatMapCompletable(BulkDeleteMapper(dao, null, null))
                    .let(transactionManager::applyCompletable)
            }

}
