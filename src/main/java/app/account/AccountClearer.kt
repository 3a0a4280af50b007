/*
 * A way to wipe stored account data that signals only completion or error.
 */
package app.account

import io.reactivex.Completable

interface AccountClearer {

    fun clear(): Completable
}
