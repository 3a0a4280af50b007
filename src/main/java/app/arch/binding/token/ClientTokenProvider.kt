/*
 * Fetches a client token asynchronously as a single-value RxJava stream.
 */
package app.arch.binding.token

import io.reactivex.Single

interface ClientTokenProvider {

  fun fetchClientToken(): Single<ClientToken>

}
