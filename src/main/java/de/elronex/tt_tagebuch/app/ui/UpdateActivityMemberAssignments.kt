package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

suspend fun updateActivityMemberAssignments(
    onBusyChange: (Boolean) -> Unit,
    dependencies: AppDependencies,
    clubId: Int,
    activityApiId: Int,
    onMemberAssignMapChange: (Map<Int, Set<Int>>) -> Unit,
    memberAssignMap: Map<Int, Set<Int>>,
) {
    onBusyChange(true)
    try {
        val links = dependencies.diaryManager.listMemberActivityLinks(clubId, activityApiId)
        // Duplicate participant IDs collapse into one set entry.
        val participantMemberIds = links.map { link -> link.participantId }.toSet()
        onMemberAssignMapChange(memberAssignMap + (activityApiId to participantMemberIds))
    } catch (_: Throwable) {
        // Any failure, including cancellation, stores an empty set for this activity instead of
        // keeping its previous entry.
        onMemberAssignMapChange(memberAssignMap + (activityApiId to emptySet()))
    } finally {
        onBusyChange(false)
    }
}
