package app.arch.binding.token

import c.a.a0

interface UserTokenService {

  fun requestUserToken(refreshToken: String): a0<UserToken>
  fun requestUserToken(email: String, password: String): a0<UserToken>
  fun requestUserToken(email: String, password: String, name: String): a0<UserToken>

}
