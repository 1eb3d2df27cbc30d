/*
 * Toggles one member's assignment to one plan activity. It resolves the member's participant row
 * id for the diary date, reloads the participant list, adds or removes that id on the server, then
 * publishes an updated assignment map.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun assignMemberToPlanRow(
    onBusyChange: (Boolean) -> Unit,
    dependencies: AppDependencies,
    diaryDateId: Int,
    member: Member,
    onParticipantsReplace: (List<DiaryTrainingParticipant>) -> Unit,
    want: Boolean,
    clubId: Int,
    activityApiId: Int,
    memberAssignMap: Map<Int, Set<Int>>,
    onMemberAssignMapChange: (Map<Int, Set<Int>>) -> Unit,
) {
    // Busy is raised first and lowered in the finally block, so it clears even when a manager call
    // throws.
    onBusyChange(true)
    try {
        // The resolved pid is used by both server calls and the map.
        val pid = dependencies.diaryManager.ensureParticipantRowId(diaryDateId, member.id)
        onParticipantsReplace(dependencies.diaryManager.listTrainingParticipants(diaryDateId))
        if (want) {
            dependencies.diaryManager.addParticipantsToMemberActivity(clubId, activityApiId, listOf(pid))
        } else {
            dependencies.diaryManager.removeParticipantFromMemberActivity(clubId, activityApiId, pid)
        }
        // A missing key starts from an empty set. Example: map {5 to {1}}, activityApiId 5, pid 2,
        // want true gives {5 to {1, 2}}. The passed map is copied, never mutated, and a failed
        // server call skips the map callback.
        val next = memberAssignMap[activityApiId].orEmpty().toMutableSet().apply {
            if (want) add(pid) else remove(pid)
        }
        onMemberAssignMapChange(memberAssignMap + (activityApiId to next))
    } finally {
        onBusyChange(false)
    }
}
