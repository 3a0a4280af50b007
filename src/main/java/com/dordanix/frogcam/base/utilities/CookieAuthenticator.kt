/*
 * Adds cookies holding the user's access and refresh tokens for a URI's host. The domain is
 * widened to the host's last two labels so that subdomains share the cookies.
 */
@file:JvmName("CookieAuthenticator")

package com.dordanix.frogcam.base.utilities

import android.net.Uri
import android.webkit.CookieManager
import app.arch.binding.token.UserToken

fun CookieManager.addAuthenticationCookies(userToken: UserToken, uri: Uri) {
    val host = uri.host ?: throw IllegalArgumentException("uri.host can't be read!")
    val splits = host.split(".")
    var domain: String
    // Example: host a.b.c gives .b.c. A host with fewer than three labels is used as it is.
    if (splits.size >= 3) {
        domain = ".${splits[splits.size - 2]}.${splits[splits.size - 1]}"
    } else {
        domain = host
    }

    setCookie(domain, "user_token = ${userToken.accessToken};")
    setCookie(domain, "refresh_token = ${userToken.refreshToken};")
}
