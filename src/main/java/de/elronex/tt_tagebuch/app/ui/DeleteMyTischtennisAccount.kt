/*
 * Unlinks the myTischtennis account through the API, then clears the account and status, closes
 * the unlink confirmation and shows a translated notice. Any failure instead stores the exception
 * message and still closes the confirmation.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisAccountDto
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisStatusDto

internal suspend fun deleteMyTischtennisAccount(
    dependencies: AppDependencies,
    account: MutableState<MyTischtennisAccountDto?>,
    status: MutableState<MyTischtennisStatusDto?>,
    confirmUnlink: MutableState<Boolean>,
    refresh: MutableIntState,
    languageCode: String,
    infoMsg: MutableState<String?>,
    err: MutableState<String?>,
) {
    try {
        dependencies.myTischtennisApi.deleteAccount()
        account.value = null
        status.value = null
        confirmUnlink.value = false
        // Bumping the counter, for example from 3 to 4, writes a new state value, so Compose
        // readers of it recompose.
        refresh.intValue = refresh.intValue + 1
        infoMsg.value = tr(languageCode, "myTischtennisAccount.accountUnlinked", "Getrennt")
    } catch (e: Throwable) {
        err.value = e.message
        confirmUnlink.value = false
    }
}
