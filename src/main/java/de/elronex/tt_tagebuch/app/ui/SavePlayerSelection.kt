/*
 * Saves a match's ready, planned and played player lists through the schedule manager. Each list
 * is merged with the match's stored list, so members outside the dialog keep their state, while
 * Compose state tracks saving, errors and the open match.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings

// Keeps the original IDs of members not shown in the dialog and takes the selection for the shown ones.
internal fun mergeVisible(members: Set<Int>, originalIds: List<Int>, selectedIds: List<Int>): List<Int> {
    val hiddenOriginals = originalIds.filterNot { members.contains(it) }
    val selectedVisible = selectedIds.filter { members.contains(it) }
    // Example: members {2,3}, original [1,2] and selected [3,5] give [1,3]. Hidden 1 stays, 2 is
    // deselected and unshown 5 is dropped.
    return (hiddenOriginals + selectedVisible).distinct()
}

private suspend fun savePlayerSelection(
    playerSaving: MutableState<Boolean>,
    playerError: MutableState<String?>,
    dependencies: AppDependencies,
    clubId: Int,
    match: ScheduleMatchDto,
    playerDialogMembers: MutableState<List<Member>>,
    readyIds: MutableState<List<Int>>,
    plannedIds: MutableState<List<Int>>,
    playedIds: MutableState<List<Int>>,
    playerMatch: MutableState<ScheduleMatchDto?>,
    languageCode: String?
) {
    val languageCodeResolved = languageCode

    // Set before the call so the UI shows progress without a stale error.
    playerSaving.value = true
    playerError.value = null

    // Any failure from the update is caught here instead of propagating to the caller.
    runCatching {
        val visibleMembers = playerDialogMembers.value.map { it.id }.toSet()
        dependencies.scheduleManager.updateMatchPlayersForMatch(
            clubId = clubId,
            match = match,
            ready = mergeVisible(visibleMembers, match.playersReady, readyIds.value),
            planned = mergeVisible(visibleMembers, match.playersPlanned, plannedIds.value),
            played = mergeVisible(visibleMembers, match.playersPlayed, playedIds.value),
        )
        // Cleared only after a successful update, so a failed save leaves the match set.
        playerMatch.value = null
    }.onFailure { error ->
        playerError.value = error.message
            ?: MobileStrings.get(languageCodeResolved ?: "de", "schedule.errorSavingPlayerSelection", "Speichern fehlgeschlagen")
    }

    // Runs after success and failure alike, because runCatching never rethrows.
    playerSaving.value = false
}
