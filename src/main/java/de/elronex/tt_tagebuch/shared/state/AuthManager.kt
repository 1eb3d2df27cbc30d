/*
 * Keeps the signed-in session in step across three places: the mutable token provider read through
 * this class, persistent token storage, and an observable state flow. Callers run hydrate at
 * startup to restore a stored session. After that, login, logout, deleteAccount and clearLocal
 * update all three together. Reads of token and username pass straight through to the provider.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.AuthApi
import de.elronex.tt_tagebuch.shared.api.SessionApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AuthManager(
    private val tokenProvider: MutableTokenProvider,
    private val tokenStorage: TokenStorage,
    private val authApi: AuthApi,
    private val sessionApi: SessionApi,
) : TokenProvider {
    /**
     * Starts with isHydrating true, so the first emission marks the session as not yet known
     * rather than signed out.
     */
    private val _state = MutableStateFlow(AuthState(isHydrating = true))
    val state: StateFlow<AuthState> = _state.asStateFlow()

    override val token: String?
        get() = tokenProvider.token
    override val username: String?
        get() = tokenProvider.username

    suspend fun hydrate() {
        _state.value = _state.value.copy(isHydrating = true)
        try {
            val stored = tokenStorage.load()
            if (stored == null) {
                clearLocal()
                return
            }
            tokenProvider.token = stored.token
            tokenProvider.username = stored.username
            _state.value = AuthState(token = stored.token, username = stored.username, isHydrating = true)
            // A failed status check keeps the stored session; only an explicit "invalid" clears it.
            val status = runCatching { sessionApi.status() }.getOrNull()
            if (status != null && !status.valid) {
                clearLocal()
            }
        } finally {
            // Runs on every exit, including the early return and thrown errors, so isHydrating is
            // cleared.
            _state.value = _state.value.copy(isHydrating = false)
        }
    }

    suspend fun login(email: String, password: String) {
        val response = authApi.login(email, password)
        // The stored username is the login email, not a value from the response.
        val tokens = AuthTokens(token = response.token, username = email)
        tokenProvider.token = tokens.token
        tokenProvider.username = tokens.username
        tokenStorage.save(tokens)
        _state.value = AuthState(token = tokens.token, username = tokens.username)
    }

    suspend fun logout() {
        // A failed server logout is ignored, so local data is still cleared.
        runCatching { authApi.logout() }
        clearLocal()
    }

    suspend fun deleteAccount(password: String) {
        // If the server call throws, clearLocal is skipped and the local session stays.
        authApi.deleteAccount(password)
        clearLocal()
    }

    suspend fun clearLocal() {
        tokenProvider.token = null
        tokenProvider.username = null
        tokenStorage.clear()
        _state.value = AuthState()
    }
}
