/*
 * Maps a failure reason to a title and message pair, or to null.
 */
package app.branding

interface CloudFailureResolver {
    fun resolveFailure(reason: String): Pair<String, String>?
}
