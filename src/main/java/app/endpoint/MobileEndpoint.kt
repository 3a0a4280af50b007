/*
 * Immutable value describing one mobile endpoint, including when it was created.
 */
package app.endpoint

import java.util.Date

data class MobileEndpoint(
        val uuid: String,
        val applicationName: String,
        val createdAt: Date,
        val name: String)
