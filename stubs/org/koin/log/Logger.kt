// Stand-in for Koin 1.0.2 (org.koin:koin-core, not served by any registry): where Koin writes what it does.
package org.koin.log

interface Logger {
    fun info(msg: String)
}
