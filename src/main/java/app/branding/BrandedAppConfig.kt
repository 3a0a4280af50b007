/*
 * Combines app-name lookup and failure resolution into one type for a single implementation.
 */
package app.branding

interface BrandedAppConfig : AppInfo, CloudFailureResolver
