/*
 * The three build environments that EnvironmentProvider can report.
 */
package app.config.environment

enum class BuildEnvironment {
    DEV,
    STG,
    PROD
}
