/*
 * Drives a login screen. login runs the repository call in screenModelScope and moves state from
 * Idle through Loading to Success or Error, which the screen observes through state.
 */
package de.elronex.tt_tagebuch.app.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import de.elronex.tt_tagebuch.shared.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginScreenModel(
    private val authRepository: AuthRepository
) : ScreenModel {

    private val _state = MutableStateFlow<LoginState>(LoginState.Idle)
    val state: StateFlow<LoginState> = _state.asStateFlow()

    fun login(email: String, password: String) {
        screenModelScope.launch {
            // Set before the network call so the screen can show progress, and set again on every
            // login call.
            _state.value = LoginState.Loading
            try {
                val response = authRepository.login(email, password)
                if (response.success) {
                    _state.value = LoginState.Success
                } else {
                    // A failed response with no error text and an exception with no message each
                    // get a fixed fallback text.
                    _state.value = LoginState.Error(response.error ?: "Unknown error")
                }
            } catch (e: Exception) {
                _state.value = LoginState.Error(e.message ?: "Network error")
            }
        }
    }
}
