package app.client.android.screens.profile

import android.content.Context
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.account.AccountClearer
import app.account.ClearAccountUseCase
import app.drawable.ShopConfig
import app.model.FileCacheStore
import app.notification.endpoint.DeleteCurrentMobileEndpointUseCase
import app.security.keystore.SecureTokenStore
import com.dordanix.frogcam.base.UserSession

/** The profile screen's presenter: what it needs to sign the user out (ProfilePresenterFactory builds it). */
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
)
