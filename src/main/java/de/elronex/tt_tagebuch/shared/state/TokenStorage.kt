/*
 * Persists token and username as one pair, loaded, saved and cleared together.
 */
package de.elronex.tt_tagebuch.shared.state

data class AuthTokens(val token: String, val username: String)

interface TokenStorage {
    suspend fun load(): AuthTokens?
    suspend fun save(tokens: AuthTokens)
    suspend fun clear()
}
