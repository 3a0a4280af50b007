/*
 * Exposes a single read-only string identifier that implementations supply on demand.
 */
package app.model

interface DeviceIdProvider {
    val id: String
}
