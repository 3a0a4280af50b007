/*
 * Supplies the application's display name as a single string.
 */
package app.branding

interface AppInfo {
    fun getAppName(): String
}
