package com.evvoto.databases.room.endpoints

import com.evvoto.businesslogic.database.DaoTransactionManager
import com.evvoto.businesslogic.database.Database
import com.evvoto.businesslogic.entities.notification.MobileEndpointsDao
import app.model.annotation.ConstructorAnnotation
import com.evvoto.databases.room.RoomDatabase
import com.evvoto.databases.room.RoomDatabaseWrapper
import com.evvoto.databases.room.dao.BulkDeleteMapper
import io.reactivex.Completable
import io.reactivex.Single

class MobileEndpointsDaoImpl
internal constructor(
        private val dao : RoomMobileEndpointDao,
        private val mobileEndpointMapper: RoomMobileEndpointMapper,
        private val transactionManager: DaoTransactionManager)
    : MobileEndpointsDao {
    internal constructor(database: RoomDatabase, mobileEndpointMapper: RoomMobileEndpointMapper, transactionManager: DaoTransactionManager) : this(database.mobileEndpointDao, mobileEndpointMapper, transactionManager)
    @ConstructorAnnotation constructor(database: Database, transactionManager: DaoTransactionManager) : this((database as RoomDatabaseWrapper).database, RoomMobileEndpointMapper(), transactionManager)

    override fun get(): Single<Array<com.evvoto.businesslogic.entities.notification.MobileEndpoint>> = dao.getAll().toSingle(arrayOf()).map(mobileEndpointMapper::toEndpoint)

    override fun insert(endpoint: com.evvoto.businesslogic.entities.notification.MobileEndpoint) = Single.fromCallable{mobileEndpointMapper.toRoom(endpoint)}.flatMapCompletable(dao::insert)
    override fun update(endpoint: com.evvoto.businesslogic.entities.notification.MobileEndpoint) = Single.fromCallable{mobileEndpointMapper.toRoom(endpoint)}.flatMapCompletable(dao::update)
    override fun delete(endpoint: com.evvoto.businesslogic.entities.notification.MobileEndpoint) = Single.fromCallable{mobileEndpointMapper.toRoom(endpoint)}.flatMapCompletable(dao::delete)
    override fun sync(endpoints: Array<com.evvoto.businesslogic.entities.notification.MobileEndpoint>): Completable {
        return Single.fromCallable{mobileEndpointMapper.toRoom(endpoints)}
                .flatMapCompletable { roomEndpoints ->
                    dao.insertIgnoring(roomEndpoints)
                            // a row id of -1 marks an endpoint the ignoring insert skipped
                            .flatMap { rowIds -> dao.insertAll((0 until rowIds.size).filter { rowIds[it] == -1L }.map { roomEndpoints[it] }.toTypedArray()).toSingleDefault(roomEndpoints) }
                            .flatMapCompletable(BulkDeleteMapper(dao, null, null))
                            .let(transactionManager::applyCompletable) }
    }

}
