/*
 * Implements EndpointRepository over the Room mobile endpoint DAO. Each call maps domain endpoints
 * to Room rows with RoomMobileEndpointMapper, runs a DAO operation, and maps any results back.
 * sync inserts the whole array, then hands it to BulkDeleteMapper, and the chain is wrapped by the
 * injected ObservableTransformers.
 */
package com.evvoto.databases.room.endpoints

import app.arch.binding.rx.ObservableTransformers
import app.arch.binding.rx.RxMarker
import app.endpoint.EndpointRepository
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
        private val transactionManager: ObservableTransformers)
    : EndpointRepository {
    internal constructor(database: RoomDatabase, mobileEndpointMapper: RoomMobileEndpointMapper, transactionManager: ObservableTransformers) : this(database.mobileEndpointDao, mobileEndpointMapper, transactionManager)
    // Casts the marker to RoomDatabaseWrapper, so any other RxMarker type throws
    // ClassCastException.
    @ConstructorAnnotation constructor(database: RxMarker, transactionManager: ObservableTransformers) : this((database as RoomDatabaseWrapper).database, RoomMobileEndpointMapper(), transactionManager)

    // An empty Maybe from the DAO becomes an empty array instead of an error.
    override fun get(): Single<Array<app.endpoint.MobileEndpoint>> = dao.getAll().toSingle(arrayOf()).map(mobileEndpointMapper::toEndpoint)

    // fromCallable delays the mapping until subscription, so a mapping exception arrives as an
    // error signal.
    override fun insert(endpoint: app.endpoint.MobileEndpoint) = Single.fromCallable{mobileEndpointMapper.toRoom(endpoint)}.flatMapCompletable(dao::insert)
    override fun update(endpoint: app.endpoint.MobileEndpoint) = Single.fromCallable{mobileEndpointMapper.toRoom(endpoint)}.flatMapCompletable(dao::update)
    override fun delete(endpoint: app.endpoint.MobileEndpoint) = Single.fromCallable{mobileEndpointMapper.toRoom(endpoint)}.flatMapCompletable(dao::delete)
    override fun sync(endpoints: Array<app.endpoint.MobileEndpoint>): Completable {
        return Single.fromCallable{mobileEndpointMapper.toRoom(endpoints)}
                .flatMapCompletable { roomEndpoints ->
                    dao.insertIgnoring(roomEndpoints)
                            // a row id of -1 marks an endpoint the ignoring insert skipped
                            .flatMap { rowIds -> dao.insertAll((0 until rowIds.size).filter { rowIds[it] == -1L }.map { roomEndpoints[it] }.toTypedArray()).toSingleDefault(roomEndpoints) }
                            .flatMapCompletable(BulkDeleteMapper<MobileEndpoint, Any>(dao, null, null))
                            .let(transactionManager::applyCompletable) }
    }

}
