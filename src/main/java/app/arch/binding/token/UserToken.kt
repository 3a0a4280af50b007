/*
 * Access and refresh token pair whose expiresIn and createdAt implement ExpiringToken.
 */
package app.arch.binding.token

data class UserToken(
  val accessToken: String,
  override val expiresIn: Long,
  override val createdAt: Long,
  val refreshToken: String
) : ExpiringToken
