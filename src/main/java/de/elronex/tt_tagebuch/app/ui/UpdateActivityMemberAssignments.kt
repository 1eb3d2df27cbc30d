/*
 * Rebuilds one activity's entry in a map from activity id to assigned participant ids, using the
 * activity's member links. The caller gets a new map through the callback. Example: map {5 to {1}}
 * and links for activity 5 with participants 2 and 3 yield {5 to {2, 3}}.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import kotlin.coroutines.cancellation.CancellationException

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
        // Turning the ids into a set merges a participant that appears in several links.
        val participantMemberIds = links.map { link -> link.participantId }.toSet()
        onMemberAssignMapChange(memberAssignMap + (activityApiId to participantMemberIds))
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still stops; the finally block still clears
        // the busy flag.
        if (e is CancellationException) throw e
        // A failure keeps the previous entry; only an activity without one gets an empty set.
        if (activityApiId !in memberAssignMap) {
            onMemberAssignMapChange(memberAssignMap + (activityApiId to emptySet()))
        }
    } finally {
        onBusyChange(false)
    }
}
