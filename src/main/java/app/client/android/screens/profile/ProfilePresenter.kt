package app.client.android.screens.profile

import android.content.Context
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.account.AccountClearer
import app.account.AccountSync
import app.account.ClearAccountUseCase
import app.drawable.ShopConfig
import app.model.FileCacheStore
import app.notification.endpoint.DeleteCurrentMobileEndpointUseCase
import app.security.keystore.SecureTokenStore
import com.dordanix.frogcam.base.UserSession
import io.reactivex.Completable

/** The profile's sign-out (the AccountSync the account, legal-documents and session-restart screens run). */
class ProfilePresenter(
    private val accountClearer: AccountClearer,
    private val clearAccountUseCase: ClearAccountUseCase,
    private val endpointDeleter: DeleteCurrentMobileEndpointUseCase,
    private val secureTokenStore: SecureTokenStore,
    private val fileCacheStore: FileCacheStore,
    private val eventDispatcher: EventDispatcher,
    private val eventBuilder: EventBuilder,
    private val context: Context,
    private val shopConfig: ShopConfig,
    private val userSession: UserSession
) : AccountSync {

    /** Removes this phone's push endpoint (if it can), the stored account and user, the cache and the user token. */
    override fun sync(): Completable =
        endpointDeleter.delete().onErrorComplete()
            .andThen(clearAccountUseCase.clear())
            .andThen(accountClearer.clear())
            .andThen(fileCacheStore.clearCache())
            .andThen(Completable.fromAction {
                secureTokenStore.deleteUserToken()
                userSession.clearDevices()
            })
}
