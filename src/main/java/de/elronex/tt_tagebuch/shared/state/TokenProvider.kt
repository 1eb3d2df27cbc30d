package de.elronex.tt_tagebuch.shared.state

/** The login token and the username (the login e-mail) sent with every authed request. */
interface TokenProvider {
    val token: String?
    val username: String?
}

class MutableTokenProvider : TokenProvider {
    override var token: String? = null
    override var username: String? = null
}
