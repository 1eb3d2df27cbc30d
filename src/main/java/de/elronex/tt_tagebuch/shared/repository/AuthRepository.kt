/*
 * Logs in through the API client and keeps the client's token in step: a successful login installs
 * the returned token, and logout clears it.
 */
package de.elronex.tt_tagebuch.shared.repository

import de.elronex.tt_tagebuch.shared.api.ApiClient
import de.elronex.tt_tagebuch.shared.models.LoginResponse

class AuthRepository(
    private val apiClient: ApiClient,
) {
    suspend fun login(email: String, password: String): LoginResponse {
        val response = apiClient.login(email, password)
        // A failed response is still returned to the caller.
        if (response.success && response.token != null) {
            apiClient.setToken(response.token)
        }
        return response
    }

    fun logout() {
        apiClient.setToken(null)
    }
}
