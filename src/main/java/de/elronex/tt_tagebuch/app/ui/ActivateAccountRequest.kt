package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies

/**
 * Activates the account with the trimmed code and updates success, error and loading state.
 */
suspend fun activateAccountRequest(
	dependencies: AppDependencies,
	code: MutableState<String>,
	success: MutableState<Boolean>,
	activateFailed: String,
	error: MutableState<String?>,
	isLoading: MutableState<Boolean>
) {
	// Any failure becomes an error message; activateFailed is used when the exception carries no
	// message.
	runCatching {
		dependencies.publicAuthApi.activate(code.value.trim())
	}.onSuccess {
		success.value = true
	}.onFailure { e ->
		error.value = e.message ?: activateFailed
	}
	// Runs after either outcome, so loading always ends.
	isLoading.value = false
}
