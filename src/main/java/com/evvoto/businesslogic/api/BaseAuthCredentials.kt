/*
 * User name and password pair that the request configs hand out as credentials.
 */
package com.evvoto.businesslogic.api

data class BaseAuthCredentials(
    val userName: String,
    val password: String
)
