package app.user

import io.reactivex.Completable
import io.reactivex.Maybe

/**
 * Provides methods for storing and retrieving user data.
 */
interface UserRepository {

    /**
     * A Maybe, so callers must handle completion with no user.
     */
    fun get(): Maybe<User>

    fun sync(user: User): Completable

    fun clear(): Completable
}
