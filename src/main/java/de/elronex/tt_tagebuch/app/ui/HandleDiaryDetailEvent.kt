/*
 * Routes one realtime event (type name plus JSON payload) to the reload that keeps a diary date's
 * detail view current, writing fresh results into the Compose state holders the caller passes in.
 * Date-scoped events act only when the payload's dateId matches the shown entry. "member:changed"
 * reloads regardless of date. Unlisted event types fall through the when and change nothing.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant

import kotlinx.coroutines.coroutineScope

import org.json.JSONObject

internal suspend fun handleDiaryDetailEvent(
    event: Pair<String, JSONObject>,
    dependencies: AppDependencies,
    clubId: Int,
    entry: DiaryDate,
    participants: MutableState<List<DiaryTrainingParticipant>>,
    planItems: MutableState<List<DiaryDateActivityItem>>,
    planGroups: MutableState<List<DiaryPlanGroup>>
) {
    val (eventType, payload) = event
    // A payload without dateId yields -1, so the date-scoped branches then run only if entry.id is
    // also -1.
    val dateId = payload.optInt("dateId", -1)
    // Only events for the currently shown diary date are relevant (except member changes)
    val shouldHandle = dateId == entry.id

    when (eventType) {
        "diary:date:updated",
        "diary:tag:added",
        "diary:tag:removed",
        "diary:note:added",
        "diary:note:updated",
        "diary:note:deleted" -> {
            if (shouldHandle) {
                // These events only reload the club's date list through the manager and write none
                // of the passed-in state.
                dependencies.diaryManager.loadDates(clubId)
            }
        }
        "participant:added",
        "participant:removed",
        "participant:updated" -> {
            if (shouldHandle) {
                // Participants are refreshed before members here, the reverse of the order in the
                // "member:changed" branch.
                participants.value = dependencies.diaryManager.listTrainingParticipants(entry.id)
                dependencies.membersManager.loadMembers(clubId)
            }
        }
        "activity:member:added",
        "activity:member:removed" -> {
            if (shouldHandle) {
                planItems.value = dependencies.diaryManager.fetchDateActivities(clubId, entry.id)
            }
        }
        "group:changed",
        "activity:changed" -> {
            if (shouldHandle) {
                // coroutineScope supplies the receiver that loadDiaryDetailPlans needs and
                // suspends until both of its async loads finish, so the handler returns only after
                // the plan state is written.
                coroutineScope {
                    loadDiaryDetailPlans(dependencies, clubId, entry, planItems, planGroups)
                }
            }
        }
        "member:changed" -> {
            // This branch skips the dateId check and refreshes members and the shown entry's
            // participants for any member change.
            dependencies.membersManager.loadMembers(clubId)
            participants.value = dependencies.diaryManager.listTrainingParticipants(entry.id)
        }
    }
}
