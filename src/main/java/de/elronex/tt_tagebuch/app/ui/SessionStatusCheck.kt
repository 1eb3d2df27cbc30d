/*
 * Calls the session API and writes a status string into sessionStatus. The string is validMessage
 * or invalidMessage according to the valid flag, or checkFailedMessage plus the exception text if
 * the call throws.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun sessionStatusCheck(
    dependencies: AppDependencies,
    validMessage: String,
    invalidMessage: String,
    checkFailedMessage: String,
    sessionStatus: MutableState<String>,
    isLoading: MutableState<Boolean>,
) {
    sessionStatus.value =
        runCatching {
            val status = dependencies.sessionApi.status()
            if (status.valid) validMessage else invalidMessage
        }.getOrElse { throwable ->
            "$checkFailedMessage: ${throwable.message}"
        }
    // Runs on both outcomes, because the failure is already caught above.
    isLoading.value = false
}
