/*
 * Chooses which RequestConfig ApiFactory resolves when it is constructed.
 */
package com.dordanix.frogcam.base.network

enum class TokenType {
    USER_TOKEN,
    CLIENT_TOKEN,
    NONE
}
