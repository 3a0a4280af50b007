package app.user

interface AccountObserver {

    fun onAccountChange(account: Account)
}
