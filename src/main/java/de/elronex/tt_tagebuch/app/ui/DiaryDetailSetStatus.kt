/*
 * Applies an attendance status choice for one member of a diary training entry, then reloads the
 * participant list into Compose state. participantMutating is only cleared here, never set, and
 * any exception still reaches the caller after the finally block runs.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun setStatus(
    statusKey: String,
    targetStatus: String,
    dependencies: AppDependencies,
    entry: DiaryDate,
    member: Member,
    pRow: DiaryTrainingParticipant?,
    participants: MutableState<List<DiaryTrainingParticipant>>,
    participantMutating: MutableState<Boolean>,
) {
    try {
        if (statusKey == targetStatus) {
            // Same status selected again: only (re-)add the participant, no status update
            dependencies.diaryManager.addTrainingParticipant(entry.id, member.id)
        } else {
            // A member with no participant row is added before the status is set; an existing row
            // is only updated.
            if (pRow == null) {
                dependencies.diaryManager.addTrainingParticipant(entry.id, member.id)
            }
            dependencies.diaryManager.setTrainingParticipantAttendanceStatus(entry.id, member.id, targetStatus)
        }
        val list = dependencies.diaryManager.listTrainingParticipants(entry.id)
        participants.value = list
    } finally {
        participantMutating.value = false
    }
}
