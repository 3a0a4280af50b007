package app.notification.endpoint

import app.account.GetUserUseCase
import app.endpoint.MobileEndpoint
import app.endpoint.MobileEndpointIdProvider
import app.endpoint.EndpointRepository
import app.endpoint.NotificationApi
import app.user.User
import io.reactivex.Single
import io.reactivex.functions.Function

class CreateMobileEndpointUseCaseImpl(private val api: NotificationApi, private val dao: EndpointRepository, private val getUserUseCase: GetUserUseCase, private val idProvider: MobileEndpointIdProvider) : CreateMobileEndpointUseCase {

    override fun create(applicationName: String, deviceName: String, pushToken: String): Single<MobileEndpoint> {
        return getUserUseCase.get()
                .switchIfEmpty(Single.error<User>(IllegalStateException("A user is required for creating a mobile endpoint!")))
                .flatMap(Function<User, Single<MobileEndpoint>> { user ->
                    api.registerEndpoint(applicationName, deviceName, pushToken).flatMap(Function<MobileEndpoint, Single<MobileEndpoint>> { endpoint ->
                        idProvider.subscribeUserWithId(user, endpoint.getUuid())
                        dao.insert(endpoint)
                        Single.just(endpoint)
                    })
                })
    }
}
