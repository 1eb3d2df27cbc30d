/*
 * Assigns a member to a training group for a diary date, then replaces the shown participant list
 * with a freshly loaded one so the screen matches the stored assignment.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun assignParticipantGroup(
    dependencies: AppDependencies,
    entry: DiaryDate,
    member: Member,
    group: DiaryPlanGroup,
    participants: MutableState<List<DiaryTrainingParticipant>>,
    participantMutating: MutableState<Boolean>,
) {
    // Errors are not caught here and reach the caller; if the update throws, the list is not
    // reloaded.
    try {
        dependencies.diaryManager.setTrainingParticipantGroup(entry.id, member.id, group.id)
        participants.value = dependencies.diaryManager.listTrainingParticipants(entry.id)
    } finally {
        // Runs even when a call fails, so the busy flag is always released; this function only
        // clears it and never sets it.
        participantMutating.value = false
    }
}
