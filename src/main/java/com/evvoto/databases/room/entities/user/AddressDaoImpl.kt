package com.evvoto.databases.room.entities.user

import com.evvoto.businesslogic.database.DaoTransactionManager
import com.evvoto.businesslogic.database.Database
import com.evvoto.businesslogic.entities.user.Address
import com.evvoto.businesslogic.entities.user.AddressDao
import app.model.annotation.ConstructorAnnotation
import com.evvoto.databases.room.RoomDatabase
import com.evvoto.databases.room.RoomDatabaseWrapper
import io.reactivex.Completable

class AddressDaoImpl(
    private val dao: RoomAddressDao,
    private val addressMapper: AddressMapper,
    private val transactionManager: DaoTransactionManager
) :
    AddressDao {

    constructor(
        database: RoomDatabase,
        addressMapper: AddressMapper,
        transactionManager: DaoTransactionManager
    ) : this(database.addressDao, addressMapper, transactionManager)

    @ConstructorAnnotation
    constructor(
        database: Database,
        transactionManager: DaoTransactionManager
    ) : this((database as RoomDatabaseWrapper).database, AddressMapper(), transactionManager)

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
