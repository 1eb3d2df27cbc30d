/*
 * Maps a socket event name to the club data it makes stale and reloads that data for the club id,
 * with each reload gated by its read permission. Only the event name is used, and names not listed
 * fall through the when and do nothing.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.canReadDiary
import de.elronex.tt_tagebuch.shared.api.models.canReadMembers
import de.elronex.tt_tagebuch.shared.api.models.canReadSchedule
import de.elronex.tt_tagebuch.shared.api.models.canReadStatistics
import de.elronex.tt_tagebuch.shared.api.models.canReadTournaments
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions
import org.json.JSONObject

internal suspend fun mainTabsSocketEvent(
    perms: UserClubPermissions,
    dependencies: AppDependencies,
    id: Int,
    pair: Pair<String, JSONObject>,
) {
    // The JSON payload is discarded, so each event reloads whole lists from the managers instead
    // of applying the event's data.
    val (event, _) = pair
    when (event) {
        "member:changed" -> {
            if (perms.canReadMembers()) dependencies.membersManager.loadMembers(id)
            if (perms.canReadDiary()) dependencies.diaryManager.loadDates(id)
        }
        "tournament:changed" -> {
            if (perms.canReadTournaments()) {
                dependencies.clubInternalTournamentsManager.loadList(id)
                // The selection is read from the manager's state after the list reload; with no
                // selected tournament the detail reload is skipped.
                val selected = dependencies.clubInternalTournamentsManager.state.value.selectedId
                if (selected != null) dependencies.clubInternalTournamentsManager.loadDetail(id, selected)
                dependencies.officialTournamentsReadManager.load(id)
            }
        }
        "schedule:match:updated",
        "schedule:match-report:submitted",
        -> {
            // Both match events lead to the same schedule refresh.
            if (perms.canReadSchedule()) dependencies.scheduleManager.refresh(id)
        }
        "group:changed",
        "activity:member:removed",
        "activity:member:added",
        "activity:changed",
        "diary:tag:removed",
        "diary:tag:added",
        "diary:note:updated",
        "diary:note:added",
        "diary:date:updated",
        "diary:note:deleted",
        "participant:removed",
        "participant:updated",
        "participant:added",
        -> {
            // Example: participant:added reloads the diary dates and, with statistics permission,
            // the training stats, while diary:note:added reloads only the dates.
            if (perms.canReadDiary()) dependencies.diaryManager.loadDates(id)
            // Statistik mitziehen, sobald Teilnehmer sich aendern (hinzugefuegt/entfernt/aktualisiert).
            if (event.startsWith("participant:") && perms.canReadStatistics()) {
                dependencies.trainingStatsManager.loadStats(id)
            }
        }
    }
}
