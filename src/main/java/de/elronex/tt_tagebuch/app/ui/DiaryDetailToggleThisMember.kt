/*
 * Adds or removes one member as a training participant of a diary entry depending on wantAdd, then
 * replaces the participant state with a freshly loaded list.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun toggleThisMember(
    dependencies: AppDependencies,
    entry: DiaryDate,
    member: Member,
    wantAdd: Boolean,
    participants: MutableState<List<DiaryTrainingParticipant>>,
    participantMutating: MutableState<Boolean>,
) {
    try {
        if (wantAdd) {
            dependencies.diaryManager.addTrainingParticipant(entry.id, member.id)
        } else {
            dependencies.diaryManager.removeTrainingParticipant(entry.id, member.id)
        }
        val list = dependencies.diaryManager.listTrainingParticipants(entry.id)
        participants.value = list
    } finally {
        // Runs even when the add, remove or reload throws, so the flag is cleared on failure too;
        // the exception still propagates.
        participantMutating.value = false
    }
}
