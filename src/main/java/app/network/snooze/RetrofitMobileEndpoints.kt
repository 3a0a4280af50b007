/*
 * Concrete list type that the endpoint-list response deserializes into, and that
 * RetrofitMobileEndpointsMapper converts to and from arrays.
 */
package app.network.snooze

class RetrofitMobileEndpoints : ArrayList<RetrofitMobileEndpoint>()
