package app.arch.binding.token

/**
 * [createdAt] - time (in seconds) at which the token was created
 */
data class ClientToken(
  val accessToken: String,
  override val expiresIn: Long,
  override val createdAt: Long
) : ExpiringToken
