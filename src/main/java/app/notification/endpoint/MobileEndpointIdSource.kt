/*
 * Contract supplying the mobile endpoint id as one value.
 */
package app.notification.endpoint

import io.reactivex.Single

internal interface MobileEndpointIdSource {

    fun get(): Single<String>
}
