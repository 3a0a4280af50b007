/*
 * Callback for account changes; the account passed in may be null.
 */
package app.user

interface AccountObserver {

    fun onAccountChanged(account: Account?)
}
