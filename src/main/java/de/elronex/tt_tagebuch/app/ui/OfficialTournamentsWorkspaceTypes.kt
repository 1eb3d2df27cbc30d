/*
 * Declares the tab, participation, row and status types that the workspace screen and its helpers
 * pass between each other. It also holds a few shared functions: one fills the info dialog, some
 * turn the participation snapshot map into plain maps, and a suspend loader fetches the selected
 * tournament's parsed envelope.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Tabs of the official tournaments workspace. */
enum class WorkspaceTab { Overview, Competitions, Participants, Results, History }

/** A member's state in one competition, keyed "competitionId-memberId". */
data class ParticipationState(
    val wants: Boolean,
    val registered: Boolean,
    val participated: Boolean,
    val placement: String?,
)

/**
 * The key is the same string that indexes the participation map, and the screen passes it back to
 * the update and placement helpers.
 */
data class ParticipantTableRow(
    val key: String,
    val memberId: Int,
    val memberName: String,
    val competitionName: String,
    val startTime: String,
    val wants: Boolean,
    val registered: Boolean,
    val participated: Boolean,
    val placement: String?,
)

/**
 * The Competitions tab builds one of these with empty rows to stand for a whole member.
 */
data class ParticipantGroup(
    val memberName: String,
    val memberId: Int,
    val rows: List<ParticipantTableRow>,
)

data class ActiveCompetitionMemberRow(
    val memberKey: String,
    val memberName: String,
    val wants: Boolean,
    val registered: Boolean,
    val participated: Boolean,
    val placement: String?,
    val statusClass: String,
    val statusLabel: String,
)

data class TournamentListStatus(val label: String, val cls: String)

data class RegistrationDeadlineInfo(val label: String, val cls: String)

data class WorkflowNotice(val text: String, val cls: String)

data class CompetitionSummaryCounts(val wants: Int, val registered: Int, val played: Int)

/** Ranges of the club participation history. */
enum class OfficialParticipationRange(val vueKey: String) {
    /**
     * ALL is declared first, but the screen starts with M12 selected.
     */
    ALL("all"),
    M3("3m"),
    M6("6m"),
    M12("12m"),
    Y2("2y"),
    PREV("prev"),
}

/** Sets title and message of the info dialog and shows it. */
fun showInfo(
    infoTitle: MutableState<String>,
    infoMessage: MutableState<String>,
    showInfoDialog: MutableState<Boolean>,
    title: String,
    message: String,
) {
    infoTitle.value = title
    infoMessage.value = message
    showInfoDialog.value = true
}

/** Plain copy of the snapshot map. */
fun mapSnapshot(map: SnapshotStateMap<String, ParticipationState>): Map<String, ParticipationState> = map.toMap()

/**
 * The extension compiles to a static method with the same JVM signature as the top-level function,
 * so the rename is needed to avoid a clash.
 */
@JvmName("mapSnapshotOf")
fun SnapshotStateMap<String, ParticipationState>.mapSnapshot(): Map<String, ParticipationState> = mapSnapshot(this)

/**
 * Delegates to the three-argument getParticipation, and its Any parameters accept both Int and
 * String ids.
 */
fun Map<String, ParticipationState>.getParticipation(competitionId: Any, memberId: Any): ParticipationState =
    getParticipation(this, competitionId, memberId)

/** Loads the parsed data of the selected tournament into [parsed]; nothing when none is selected. */
suspend fun reloadParsed(
    selectedTournamentId: MutableState<Int?>,
    dependencies: AppDependencies,
    clubId: Int,
    parsed: MutableState<OfficialParsedTournamentEnvelopeDto?>,
): OfficialParsedTournamentEnvelopeDto? {
    // With no selection it returns null without a request and leaves parsed unchanged.
    val id = selectedTournamentId.value ?: return null
    // The request runs on the IO dispatcher. Its exceptions reach the caller, which wraps the call
    // in runCatching on the screen.
    val result = withContext(Dispatchers.IO) { dependencies.officialTournamentsApi.getParsed(clubId, id) }
    parsed.value = result
    return result
}
