/*
 * Supplies the user agent string that BaseRequestConfig reports for each request.
 */
package com.evvoto.businesslogic.api

interface UserAgentProvider {

    fun get() : String
}
