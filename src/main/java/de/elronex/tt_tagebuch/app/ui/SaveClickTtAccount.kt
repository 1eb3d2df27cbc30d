/*
 * Runs one save action with busyState set and any old error cleared. In login mode it only
 * verifies the entered password and calls onLoggedIn. Otherwise it upserts the account data and
 * calls onSaved. Errors go to errState, and finally resets busyState on every path, including the
 * early return.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.shared.api.ClickTtAccountApi
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountUpsertBody

/** Speichert oder verifiziert den ClickTT-Account und aktualisiert den Anzeigezustand. */
internal suspend fun saveClickTtAccount(
    busyState: MutableState<Boolean>,
    errState: MutableState<String?>,
    loginMode: Boolean,
    api: ClickTtAccountApi,
    onLoggedIn: () -> Unit,
    onSaved: () -> Unit,
    passwordState: MutableState<String>,
    userPwState: MutableState<String>,
    usernameState: MutableState<String>,
    savePwState: MutableState<Boolean>,
) {
    busyState.value = true
    errState.value = null
    try {
        if (loginMode) {
            api.verifyLogin(password = passwordState.value)
            onLoggedIn()
        } else {
            // A new password without userPw returns early, setting no error and calling no
            // callback.
            if (passwordState.value.isNotBlank() && userPwState.value.isBlank()) {
                return
            }
            // A blank password or userPw is sent as null, and the username is trimmed.
            api.upsertAccount(
                ClickTtAccountUpsertBody(
                    username = usernameState.value.trim(),
                    password = passwordState.value.takeIf { it.isNotBlank() },
                    savePassword = savePwState.value,
                    userPw = userPwState.value.takeIf { it.isNotBlank() },
                )
            )
            onSaved()
        }
    } catch (throwable: Throwable) {
        errState.value = throwable.message
    } finally {
        busyState.value = false
    }
}
