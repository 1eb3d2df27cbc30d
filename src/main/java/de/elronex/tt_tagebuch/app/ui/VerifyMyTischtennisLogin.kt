/*
 * Checks the stored myTischtennis login by calling verifyLogin with no password. When it passes,
 * the function bumps the refresh counter and shows a translated success notice.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.http.ApiException

internal suspend fun verifyMyTischtennisLogin(
    verifyBusy: MutableState<Boolean>,
    err: MutableState<String?>,
    dependencies: AppDependencies,
    refresh: MutableIntState,
    languageCode: String,
    infoMsg: MutableState<String?>,
    loginMode: MutableState<Boolean>,
    showEditor: MutableState<Boolean>,
) {
    verifyBusy.value = true
    err.value = null
    try {
        dependencies.myTischtennisApi.verifyLogin(null)
        refresh.intValue = refresh.intValue + 1
        infoMsg.value = tr(languageCode, "myTischtennisAccount.loginSuccessful", "Login erfolgreich")
    } catch (e: Throwable) {
        // A 400 response switches to login mode and opens the editor instead of showing an error
        // message.
        if (e is ApiException && e.statusCode == 400) {
            loginMode.value = true
            showEditor.value = true
        } else {
            err.value = e.message
        }
    }
    verifyBusy.value = false
}
