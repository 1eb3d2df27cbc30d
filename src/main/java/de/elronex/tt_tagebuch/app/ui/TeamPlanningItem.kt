/*
 * Renders one team card of a lazily built planning list. From an index it picks the team and its
 * draft, then builds the card's callbacks through separate action helpers. All those helpers
 * receive the same shared Compose state holders (drafts, assignments, members, lineupHalf, info,
 * deleteTeamId), so every action works on the state the card shows. Callbacks are remembered per
 * team id and their listed inputs, so recomposition reuses them until one of those inputs changes.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamAssignmentDto
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import kotlinx.coroutines.CoroutineScope

/**
 * Serves as the item content of a lazy list: it is invoked with the item scope and an index, which
 * must be a valid index into items.
 */
internal class TeamPlanningItem(
    private val items: List<ClubTeamDto>,
    private val drafts: SnapshotStateMap<Int, TeamDraft>,
    private val membersById: Map<Int, Member>,
    private val canWrite: Boolean,
    private val t: (String, String) -> String,
    private val teams: List<ClubTeamDto>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val dependencies: AppDependencies,
    private val seasonId: Int,
    private val onTeamsChanged: () -> Unit,
    private val seasonLabel: String,
    private val onOpenTeamEditor: (Int?) -> Unit,
    private val unassignedPool: List<Member>,
    private val assignments: MutableState<List<ClubTeamAssignmentDto>>,
    private val members: MutableState<List<Member>>,
    private val lineupHalf: MutableState<String>,
    private val info: MutableState<String?>,
    private val deleteTeamId: MutableState<Int?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val team = items[index]
        val id = team.id
        // A team with no draft entry renders nothing. Reading the SnapshotStateMap is observed, so
        // the card appears once the id gains a draft.
        val draft = drafts[id] ?: return
        // Keyed only on id, so a different drafts map passed in later would not rebuild this
        // action.
        val updateDraft = remember(id) { draftChangeAction(drafts, id) }
        // Reading assignments.value here makes every rendered card recompose when the assignment
        // list changes.
        val players = assignments.value
        // The keys list only plain inputs. The state holders and drafts passed along stay as they
        // were when the action was first created for these keys.
        val saveTeam =
            remember(
                teams,
                coroutineScope,
                t,
                context,
                dependencies,
                seasonId,
                onTeamsChanged,
                id,
            ) {
                saveTeamAction(
                    id,
                    teams,
                    drafts,
                    coroutineScope,
                    members,
                    context,
                    onTeamsChanged,
                    t,
                    dependencies,
                    seasonId,
                    lineupHalf,
                    assignments,
                    info,
                )
            }
        // Unlike the save actions, this one is also keyed on membersById and seasonLabel, because
        // it receives both.
        val openChooseMembers =
            remember(
                id,
                teams,
                membersById,
                seasonLabel,
                coroutineScope,
                t,
                context,
                dependencies,
                seasonId,
                onTeamsChanged,
            ) {
                chooseMembersAction(
                    id,
                    teams,
                    drafts,
                    membersById,
                    seasonLabel,
                    assignments,
                    coroutineScope,
                    members,
                    context,
                    onTeamsChanged,
                    t,
                    dependencies,
                    seasonId,
                    lineupHalf,
                    info,
                )
            }
        // Same keys and arguments as clearLineup below; only the helper differs.
        val saveLineup =
            remember(
                id,
                teams,
                coroutineScope,
                t,
                context,
                dependencies,
                seasonId,
                onTeamsChanged,
            ) {
                saveLineupAction(
                    id,
                    assignments,
                    teams,
                    drafts,
                    coroutineScope,
                    members,
                    context,
                    onTeamsChanged,
                    t,
                    dependencies,
                    seasonId,
                    lineupHalf,
                    info,
                )
            }
        val clearLineup =
            remember(
                id,
                teams,
                coroutineScope,
                t,
                context,
                dependencies,
                seasonId,
                onTeamsChanged,
            ) {
                resetLineupAction(
                    id,
                    assignments,
                    teams,
                    drafts,
                    coroutineScope,
                    members,
                    context,
                    onTeamsChanged,
                    t,
                    dependencies,
                    seasonId,
                    lineupHalf,
                    info,
                )
            }
        // Binds this team's id into the editor callback. It is also keyed on the callback, so a
        // new onOpenTeamEditor is picked up.
        val editThisTeam = remember(onOpenTeamEditor, id) { { onOpenTeamEditor(id) } }
        // Keyed only on id, so the deleteTeamId holder captured first stays in use for this team.
        val askDeleteTeam = remember(id) { deleteTeamAction(id, deleteTeamId) }
        // Only members eligible for the team as currently drafted can be picked.
        val capable =
            unassignedPool.filter { m ->
                TeamPlanningLogic.isEligible(
                    m,
                    team.copy(
                        name = draft.name,
                        teamGender = draft.teamGender,
                        teamAgeGroup = draft.teamAgeGroup,
                        plannedLeagueName = draft.plannedLeagueName.takeIf { it.isNotBlank() },
                    ),
                    seasonLabel,
                )
            }
        // The card gets the loaded team and its draft separately. eligibleForPick comes from
        // checking each unassigned member against a team copy that carries the draft's name,
        // gender, age group and planned league. A blank league, such as "  ", is passed as null.
        CardTeamPlanningBlock(
            team = team,
            draft = draft,
            onDraftChange = updateDraft,
            players = players,
            membersById = membersById,
            canWrite = canWrite,
            t = t,
            onSaveTeam = saveTeam,
            onChooseMembers = openChooseMembers,
            onSaveLineup = saveLineup,
            onResetLineup = clearLineup,
            onEditTeam = editThisTeam,
            onDeleteTeam = askDeleteTeam,
            eligibleForPick = capable,
        )
    }
}
