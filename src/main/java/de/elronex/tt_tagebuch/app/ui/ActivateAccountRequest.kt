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
		dependencies.publicAuthApi.activate(activateAccountScreenLambda380(code).trim())
	}.onSuccess {
		activateAccountScreenLambda393(success, true)
	}.onFailure { e ->
		activateAccountScreenLambda385(
			error,
			e.message ?: activateFailed
		)
	}
	// Runs after either outcome, so loading always ends.
	activateAccountScreenLambda389(isLoading, false)
}
