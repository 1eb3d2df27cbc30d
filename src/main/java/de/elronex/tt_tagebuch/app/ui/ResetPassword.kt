/*
 * Resets a password with the trimmed token and the untrimmed password, then sets either success or
 * error.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun resetPassword(
    dependencies: AppDependencies,
    token: MutableState<String>,
    password: MutableState<String>,
    success: MutableState<Boolean>,
    resetFailed: String,
    error: MutableState<String?>,
    isLoading: MutableState<Boolean>,
) {
    runCatching {
        dependencies.publicAuthApi.resetPassword(token.value.trim(), password.value)
    }.onSuccess {
        success.value = true
    }.onFailure { resetError ->
        error.value = resetError.message ?: resetFailed
    }
    // Runs after either outcome; this function only clears isLoading, never sets it.
    isLoading.value = false
}
