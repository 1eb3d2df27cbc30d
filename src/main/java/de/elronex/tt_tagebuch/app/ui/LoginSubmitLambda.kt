/*
 * Calls the login callback with the trimmed email and the untrimmed password, and shows the
 * error's message, or the fallback text when it has none; isLoading ends false on success and on
 * failure.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

internal suspend fun loginSubmit(
    onLogin: suspend (String, String) -> Unit,
    email: MutableState<String>,
    password: MutableState<String>,
    loginFailedMessage: String,
    error: MutableState<String>,
    isLoading: MutableState<Boolean>,
) {
    try {
        onLogin(email.value.trim(), password.value)
    } catch (e: Throwable) {
        error.value = e.message ?: loginFailedMessage
    } finally {
        isLoading.value = false
    }
}
