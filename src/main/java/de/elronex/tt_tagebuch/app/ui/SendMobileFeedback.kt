/*
 * Sends user feedback for the current screen and club, together with the build's version name and
 * backend base URL. It also drives a dialog's state: the sending flag, the error text and
 * dismissal. The sending flag is true only while the request runs. On success a toast is shown and
 * the dialog is dismissed; on failure the exception message, or a fixed fallback text, becomes the
 * error.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.widget.Toast
import de.elronex.tt_tagebuch.BuildConfig

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.MobileFeedbackBody
import de.elronex.tt_tagebuch.shared.state.ClubState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendMobileFeedback(
    context: Context,
    onDismiss: () -> Unit,
    sending: MutableState<Boolean>,
    error: MutableState<String?>,
    dependencies: AppDependencies,
    screenTitle: String,
    message: MutableState<String>,
    clubState: State<ClubState>,
) {
    sending.value = true
    // Clears any error from an earlier attempt so it is not shown during a retry.
    error.value = null
    // Wrapping the call turns any thrown exception into a Result, so the sending flag below is
    // reset on failure as well.
    val result = runCatching {
        dependencies.feedbackApi.send(
            MobileFeedbackBody(
                message = message.value.trim(),
                screen = screenTitle,
                clubId = clubState.value.currentClubId,
                appVersion = BuildConfig.VERSION_NAME,
                backendBaseUrl = BuildConfig.BACKEND_BASE_URL,
            ),
        )
    }
    // The flag is reset before either branch runs, so it is already off when the dialog closes or
    // the error appears.
    sending.value = false
    result.fold(
        onSuccess = {
            // The network call may resume off the main thread; a toast needs the main looper.
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Feedback gesendet", Toast.LENGTH_SHORT).show()
                onDismiss()
            }
        },
        onFailure = {
            error.value = it.message ?: "Feedback konnte nicht gesendet werden."
        },
    )
}
