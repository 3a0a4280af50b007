/*
 * Reports which BuildEnvironment the running app was built for.
 */
package app.config.environment

interface EnvironmentProvider {
    fun getEnvironment(): BuildEnvironment
}
