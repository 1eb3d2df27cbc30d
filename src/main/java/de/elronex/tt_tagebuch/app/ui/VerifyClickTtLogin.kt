/*
 * Checks the stored ClickTT login by calling verifyLogin with a null password while
 * verifyBusyState is set. On success it increments the refresh counter and shows a localized
 * notice. An ApiException with status 400 switches to login mode and opens the editor instead of
 * showing an error. Any other failure stores its message.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.http.ApiException

/** Prüft die Zugangsdaten; bei HTTP 400 wird der Eingabebereich geöffnet. */
private suspend fun verifyClickTtLogin(
    verifyBusyState: MutableState<Boolean>,
    errState: MutableState<String?>,
    dependencies: AppDependencies,
    refreshState: MutableIntState,
    languageCode: String,
    infoMsgState: MutableState<String?>,
    loginModeState: MutableState<Boolean>,
    showEditorState: MutableState<Boolean>,
) {
    verifyBusyState.value = true
    errState.value = null
    runCatching {
        dependencies.clickTtAccountApi.verifyLogin(password = null)
        refreshState.intValue += 1
        infoMsgState.value = ct(languageCode, "mobile.clickTt.verifyOk", "Login erfolgreich")
    }.onFailure { throwable ->
        if (throwable is ApiException && throwable.statusCode == 400) {
            loginModeState.value = true
            showEditorState.value = true
        } else {
            errState.value = throwable.message
        }
    }
    // runCatching absorbs the failure, so this reset runs after both outcomes.
    verifyBusyState.value = false
}
