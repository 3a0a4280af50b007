package app.user

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Provides methods for storing and retrieving user data.
 */
interface UserRepository {

    fun get(): Observable<User>

    fun saveUser(user: User): Completable

    fun clear(): Completable
}
