package app.arch.binding.token

import c.a.b_2
import c.a.l

interface ClientTokenRepository {

  fun saveClientToken(clientToken: ClientToken): b_2
  fun observeClientToken(): l<ClientToken>

}
