/*
 * Sends a password-reset request for the trimmed email. On success it sets sent; on failure it
 * stores the exception's message, or resetRequestFailed when there is none.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun forgotPasswordRequest(
    dependencies: AppDependencies,
    email: MutableState<String>,
    isLoading: MutableState<Boolean>,
    error: MutableState<String>,
    sent: MutableState<Boolean>,
    resetRequestFailed: String,
) {
    runCatching { dependencies.publicAuthApi.forgotPassword(email.value.trim()) }
        .onSuccess { sent.value = true }
        .onFailure { error.value = it.message ?: resetRequestFailed }
    // This function only clears isLoading and never sets it to true.
    isLoading.value = false
}
