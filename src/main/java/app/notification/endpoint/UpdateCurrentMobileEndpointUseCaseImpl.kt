/*
 * Creates the current mobile endpoint when none exists yet, and otherwise updates it with the
 * given device name and push token, emitting the resulting endpoint.
 */
package app.notification.endpoint

import app.endpoint.MobileEndpoint
import app.notification.endpoint.MobileEndpointLookup as UpdateCurrentMobileEndpointUseCase
import io.reactivex.Single
import io.reactivex.functions.Function

internal class UpdateCurrentMobileEndpointUseCaseImpl(
    private val getCurrentMobileEndpointUseCase: GetCurrentMobileEndpointUseCase,
    private val createCurrentMobileEndpointUseCase: CreateCurrentMobileEndpointUseCase,
    private val updateMobileEndpointsUseCase: UpdateMobileEndpointUseCase
) : UpdateCurrentMobileEndpointUseCase {

    /**
     * The current endpoint is looked up here only to learn whether it exists; the selector then
     * picks between the create call and the update call.
     */
    override fun find(deviceName: String, pushToken: String): Single<MobileEndpoint> = getCurrentMobileEndpointUseCase.get()
        .isEmpty()
        .flatMap(UpdateEndpointSelector(deviceName, pushToken))

    // Creates a new endpoint when none exists, otherwise updates the current one.
    private inner class UpdateEndpointSelector(private val deviceName: String, private val pushToken: String) :
        Function<Boolean, Single<MobileEndpoint>> {
        // On false, get() runs a second time to fetch the endpoint itself; if that second call
        // emits nothing, the stream fails with IllegalStateException and no update is made.
        override fun apply(isEmpty: Boolean) = when {
            isEmpty -> createCurrentMobileEndpointUseCase.create(deviceName, pushToken)
            else -> getCurrentMobileEndpointUseCase.get()
                .switchIfEmpty(Single.error(IllegalStateException("Could not get the current mobile endpoint for update!")))
                .flatMap(UpdateEndpointMapper())
        }

        // This is an inner class, so it reuses the selector's deviceName and pushToken for the
        // update.
        inner class UpdateEndpointMapper : Function<MobileEndpoint, Single<MobileEndpoint>> {
            override fun apply(endpoint: MobileEndpoint) =
                updateMobileEndpointsUseCase.update(endpoint, deviceName, pushToken)
        }
    }
}
