/*
 * Stores a single invoice address by clearing the addresses table and then inserting the mapped
 * row. Both steps go through the shared ObservableTransformers.
 */
package com.evvoto.databases.room.entities.user

import app.arch.binding.rx.ObservableTransformers
import app.arch.binding.rx.RxMarker
import app.user.Address
import app.user.AddressUpdater
import app.model.annotation.ConstructorAnnotation
import com.evvoto.databases.room.RoomDatabase
import com.evvoto.databases.room.RoomDatabaseWrapper
import io.reactivex.Completable

class AddressDaoImpl(
    private val dao: RoomAddressDao,
    private val addressMapper: AddressMapper,
    private val transactionManager: ObservableTransformers
) :
    AddressUpdater {

    constructor(
        database: RoomDatabase,
        addressMapper: AddressMapper,
        transactionManager: ObservableTransformers
    ) : this(database.addressDao, addressMapper, transactionManager)

    /**
     * Casts the marker to RoomDatabaseWrapper, which throws ClassCastException for any other
     * RxMarker implementation.
     */
    @ConstructorAnnotation
    constructor(
        database: RxMarker,
        transactionManager: ObservableTransformers
    ) : this((database as RoomDatabaseWrapper).database, AddressMapper(), transactionManager)

    /**
     * Every address is deleted before the insert, so afterwards the table holds just this address.
     * Reversing the order would delete the new row as well.
     */
    override fun replace(address: Address): Completable {
        return transactionManager.applyCompletable(
            dao.deleteAll().andThen(
                dao.insert(
                    addressMapper.map(address)
                )
            )
        )
    }
}
