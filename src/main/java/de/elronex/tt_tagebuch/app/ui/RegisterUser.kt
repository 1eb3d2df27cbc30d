/*
 * Registers with the trimmed email and the untrimmed password, then sets either success or error.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun registerUser(
    dependencies: AppDependencies,
    email: MutableState<String>,
    password: MutableState<String>,
    success: MutableState<Boolean>,
    registerFailed: String,
    error: MutableState<String?>,
    isLoading: MutableState<Boolean>,
) {
    runCatching {
        dependencies.publicAuthApi.register(email.value.trim(), password.value)
    }.onSuccess {
        success.value = true
    }.onFailure { registerError ->
        error.value = registerError.message ?: registerFailed
    }
    // Runs after either outcome; this function only clears isLoading, never sets it.
    isLoading.value = false
}
