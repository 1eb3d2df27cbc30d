/*
 * Submits the external participant on the IO dispatcher, reports failures through onError, then
 * hides the dialog, clears both name fields and calls onReload.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.shared.api.TournamentsApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitExternalParticipantAndReset(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    extFirst: MutableState<String>,
    extLast: MutableState<String>,
    onError: (String?) -> Unit,
    extDialog: MutableState<Boolean>,
    onReload: () -> Unit,
) {
    // Failures are reported; the dialog is closed and cleared either way.
    runCatching { withContext(Dispatchers.IO) { submitExternalParticipant(api, clubId, tournamentId, extFirst, extLast) } }.onFailure { onError(it.message) }
    // These resets must come after the submit, because submitExternalParticipant reads extFirst
    // and extLast; clearing them earlier would send empty names.
    extDialog.value = false
    extFirst.value = ""
    extLast.value = ""
    onReload()
}
