/*
 * Reads and writes one account record that links a user row, a newsletter flag and an optional
 * invoice address across the accounts, users and addresses tables. get reads the first accounts
 * row, looks up its user and address together through getUser and getInvoiceAddress, and combines
 * the three with RoomAccountMapper. sync saves the user through UserRepository and the address
 * through AddressUpdater, then writes the account row and hands it to BulkDeleteMapper. Each read
 * and write goes through the shared ObservableTransformers.
 */
package com.evvoto.databases.room.entities.user

import app.arch.binding.optional.Optional
import app.arch.binding.rx.ObservableTransformers
import app.arch.binding.rx.RxMarker
import app.user.Account
import app.user.AccountRepository
import app.user.Address
import app.user.AddressUpdater
import app.user.UserRepository
import app.model.annotation.ConstructorAnnotation
import com.evvoto.databases.room.RoomDatabase
import com.evvoto.databases.room.RoomDatabaseWrapper
import com.evvoto.databases.room.dao.BulkDeleteMapper
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables

class AccountDaoImpl internal constructor(
    private val roomAccountDao: RoomAccountDao,
    private val roomUserDao: RoomUserDao,
    private val roomAddressDao: RoomAddressDao,
    private val userDao: UserRepository,
    private val addressDao: AddressUpdater,
    private val accountMapper: RoomAccountMapper,
    private val transactionManager: ObservableTransformers
) :
    AccountRepository {

    internal constructor(
        database: RoomDatabase,
        accountMapper: RoomAccountMapper,
        transactionManager: ObservableTransformers,
        userDao: UserRepository,
        addressDao: AddressUpdater
    ) : this(
        database.accountDao,
        database.userDao,
        database.addressDao,
        userDao,
        addressDao,
        accountMapper,
        transactionManager
    )

    /**
     * Casts the marker to RoomDatabaseWrapper, so passing any other RxMarker implementation throws
     * ClassCastException at construction. This constructor also creates its own RoomAccountMapper.
     */
    @ConstructorAnnotation
    constructor(
        database: RxMarker,
        transactionManager: ObservableTransformers,
        userDao: UserRepository,
        addressDao: AddressUpdater
    ) : this(
        (database as RoomDatabaseWrapper).database,
        RoomAccountMapper(),
        transactionManager,
        userDao,
        addressDao
    )

    /**
     * Deletes only the accounts table, so user and address rows stay in place.
     */
    override fun clear(): Completable = roomAccountDao.deleteAll()

    override fun get(): Maybe<Account> {
        return transactionManager.applyObservable(roomAccountDao.getAll().flatMap { roomAccounts ->
            if (roomAccounts.isEmpty()) return@flatMap Maybe.empty<Account>()

            // Only the first row is used, so with stored rows [A, B], B is ignored.
            val roomAccount = roomAccounts.first()
            // Both lookups turn a missing row into an empty Optional instead of completing empty.
            // This means the zip always emits one pair, and fromObservable does not fail with
            // NoSuchElementException.
            return@flatMap Single.fromObservable(
                Observables.zip(
                    getUser(roomAccount.userUuid).toObservable(),
                    getInvoiceAddress(
                        roomAccount.invoiceAddressId
                    ).toObservable()
                )
            )
                .flatMapMaybe { data ->
                    val roomUser = data.first.value
                    // A missing user row yields no account even when the account and address rows
                    // exist. A missing address still produces an account, with a null invoice
                    // address.
                    if (roomUser != null) {
                        val roomAddress = data.second.value

                        Maybe.just(
                            accountMapper.toAccount(
                                roomAccount,
                                roomUser,
                                roomAddress
                            )
                        )
                    } else {
                        Maybe.empty<Account>()
                    }
                }
        })
    }

    override fun sync(account: Account): Completable {
        // saveUser comes before bulk in the returned chain, so the user and then the address are
        // written before the account row.
        val saveUser = userDao.sync(account.user).andThen(syncAddress(account.invoiceAddress))
        val roomAccounts: Array<com.evvoto.databases.room.entities.user.Account> = arrayOf(accountMapper.toRoomAccount(account))
        // Rows are first inserted with ignore, and only those reported as -1 are written again
        // through insertAll. For example, a result of [-1] sends the single row to insertAll,
        // while any other value means the first insert already stored it. The array is then
        // passed, with the account DAO, to BulkDeleteMapper.
        val bulk =
            roomAccountDao.insertIgnoring(roomAccounts)
                .flatMap { insertionResults ->
                    // -1 marks rows the ignoring insert skipped because they already exist
                    roomAccountDao.insertAll(
                        roomAccounts.filterIndexed { index, _ ->
                            insertionResults[index] == -1L
                        }.toTypedArray()
                    ).toSingleDefault(roomAccounts)
                }.flatMapCompletable(BulkDeleteMapper<com.evvoto.databases.room.entities.user.Account, Any>(roomAccountDao, null, null))

        return transactionManager.applyCompletable(saveUser.andThen(transactionManager.applyCompletable(bulk)))
    }

    private fun getUser(uuid: String): Single<Optional<RoomUser>> {
        return roomUserDao.get(uuid).map { Optional.of(it) }
            .toSingle(Optional.empty())
    }

    /**
     * A null id returns an empty Optional without querying the addresses table.
     */
    private fun getInvoiceAddress(id: String?): Single<Optional<RoomAddress>> {
        return id?.let { roomId ->
            roomAddressDao.get(roomId).map { Optional.of(it) }
                .toSingle(Optional.empty())
        } ?: Single.just(Optional.empty())
    }

    /**
     * A null address completes at once and leaves the stored addresses untouched.
     */
    private fun syncAddress(address: Address?) =
        address?.let { this.addressDao.replace(address) } ?: Completable.complete()
}
