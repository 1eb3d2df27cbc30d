/*
 * Wraps the auth endpoints on the shared authenticated client; login returns the token, and logout
 * and account deletion send a request and ignore any response body.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlinx.serialization.Serializable

@Serializable
data class AuthLoginResponse(val token: String)

class AuthApi(private val client: AuthedHttpClient) {
    /**
     * token has no default, so a login answer without it fails deserialization instead of yielding
     * an empty token.
     */
    suspend fun login(email: String, password: String): AuthLoginResponse =
        client.http.post("/api/auth/login") {
            setBody(mapOf("email" to email, "password" to password))
        }.body()

    suspend fun logout() {
        client.http.post("/api/auth/logout")
    }

    suspend fun deleteAccount(password: String) {
        client.http.post("/api/auth/delete-account") {
            setBody(mapOf("password" to password))
        }
    }
}
