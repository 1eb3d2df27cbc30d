/*
 * Deletes the ClickTT account through the API, then clears the held account and status, closes the
 * delete confirmation, increments the refresh counter and sets a localized notice. On failure it
 * stores the error message and also closes the confirmation.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountDto
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountStatusDto

/** Löscht den ClickTT-Account und setzt den Anzeigezustand zurück. */
private suspend fun deleteClickTtAccount(
    dependencies: AppDependencies,
    accountState: MutableState<ClickTtAccountDto?>,
    statusState: MutableState<ClickTtAccountStatusDto?>,
    confirmDeleteState: MutableState<Boolean>,
    refreshState: MutableIntState,
    languageCode: String,
    infoMsgState: MutableState<String?>,
    errState: MutableState<String?>,
) {
    // Every state reset comes after the delete call, so a failed call leaves the account and
    // status as they were.
    runCatching {
        dependencies.clickTtAccountApi.deleteAccount()
        accountState.value = null
        statusState.value = null
        confirmDeleteState.value = false
        refreshState.intValue += 1
        infoMsgState.value = ct(languageCode, "mobile.clickTt.deleted", "Gelöscht")
    }.onFailure {
        errState.value = it.message
        confirmDeleteState.value = false
    }
}
