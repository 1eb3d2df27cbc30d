/*
 * Depending on loginMode, either verifies the myTischtennis login with the entered password or
 * saves the account settings. The busy flag stays set while the call runs, and any error message
 * is routed into the error state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import de.elronex.tt_tagebuch.shared.api.MyTischtennisApi
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisAccountUpsertBody

internal suspend fun saveMyTischtennisAccount(
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    loginMode: Boolean,
    api: MyTischtennisApi,
    onLoggedIn: () -> Unit,
    onSaved: () -> Unit,
    password: MutableState<String>,
    userPassword: MutableState<String>,
    email: MutableState<String>,
    savePassword: MutableState<Boolean>,
    autoRat: MutableState<Boolean>,
) {
    busy.value = true
    err.value = null
    try {
        if (loginMode) {
            api.verifyLogin(password.value)
            onLoggedIn()
        } else {
            // When a new password is entered without the current user password, the function
            // returns without calling the API and without setting an error.
            if (password.value.isNotBlank() && userPassword.value.isBlank()) {
                busy.value = false
                return
            }
            // Blank password fields are sent as null, and auto-rating is forced off unless the
            // password is saved.
            api.upsertAccount(
                MyTischtennisAccountUpsertBody(
                    myTischtennisEmail = email.value.trim(),
                    password = password.value.takeIf { it.isNotBlank() },
                    savePassword = savePassword.value,
                    autoRat = if (savePassword.value) autoRat.value else false,
                    currentUserPassword = userPassword.value.takeIf { it.isNotBlank() },
                ),
            )
            onSaved()
        }
    } catch (e: CancellationException) {
        // On cancellation, the busy flag is reset and the exception is rethrown so the coroutine
        // still stops.
        busy.value = false
        throw e
    } catch (e: Throwable) {
        err.value = e.message
    }
    busy.value = false
}
