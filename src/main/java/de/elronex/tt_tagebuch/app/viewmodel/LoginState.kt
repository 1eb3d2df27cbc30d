/*
 * Login status for the UI: idle, request running, succeeded, or failed with a message to show.
 */
package de.elronex.tt_tagebuch.app.viewmodel

sealed class LoginState {
    object Idle : LoginState()
    object Loading : LoginState()
    object Success : LoginState()
    data class Error(val message: String) : LoginState()
}
