/*
 * Splits a URL at its last slash: "a/b/c" gives ("a/b", "c"), and a string without slashes gives
 * an empty parent.
 */
package com.dordanix.frogcam.streaming.motion

class UrlPathSplitter {

    fun splitUrl(url: String): Pair<String, String> {
        val split = url.split("/")
        val pathParent = (split.subList(0, split.size - 1)).joinToString("/")
        val fileName = split[split.size - 1]
        return Pair(pathParent, fileName)
    }
}
