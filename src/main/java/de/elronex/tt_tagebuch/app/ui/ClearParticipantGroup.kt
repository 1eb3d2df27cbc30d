/*
 * Removes a member's training-group assignment for a diary date, then reloads the participant list
 * into the shared state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun clearParticipantGroup(
    dependencies: AppDependencies,
    entry: DiaryDate,
    member: Member,
    participants: MutableState<List<DiaryTrainingParticipant>>,
    participantMutating: MutableState<Boolean>,
) {
    try {
        // Passing null as the group id is what clears the assignment, through the same call used
        // for assigning.
        dependencies.diaryManager.setTrainingParticipantGroup(entry.id, member.id, null)
        participants.value = dependencies.diaryManager.listTrainingParticipants(entry.id)
    } finally {
        // Cleared in finally, so a failed request still ends the busy state before the exception
        // reaches the caller.
        participantMutating.value = false
    }
}
