package app.arch.binding.token

import c.a.b_2
import c.a.l

interface UserTokenRepository {

  fun saveUserToken(userToken: UserToken): b_2
  fun observeUserToken(): l<UserToken>

}
