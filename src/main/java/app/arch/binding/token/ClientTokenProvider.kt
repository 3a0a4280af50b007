package app.arch.binding.token

import c.a.a0

interface ClientTokenProvider {

  fun fetchClientToken(): a0<ClientToken>

}
