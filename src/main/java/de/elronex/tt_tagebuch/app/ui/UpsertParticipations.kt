/*
 * Marks a member as wanting to play in every eligible competition of a parsed tournament where
 * they have no participation yet. Each such competition gets its own server upsert on the IO
 * dispatcher. Only a successful call writes the matching state into the shared participation map,
 * and failures are reported per competition through onShowInfo. The caller's reload runs once
 * after all competitions are handled.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.util.OfficialTournamentEligibility
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialUpsertParticipationBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun upsertParticipations(
    parsed: OfficialParsedTournamentEnvelopeDto,
    members: List<Member>,
    group: ParticipantGroup,
    participationMap: MutableMap<String, ParticipationState>,
    onReload: () -> Unit,
    dependencies: AppDependencies,
    clubId: Int,
    tournamentId: Int,
    onShowInfo: (String, String) -> Unit,
    tr: (String, String) -> String,
) {
    parsed.parsedData?.competitions.orEmpty().forEach { dto ->
        val member = members.firstOrNull { it.id == group.memberId } ?: return@forEach
        if (!OfficialTournamentEligibility.isEligibleForCompetition(member, dto, parsed)) return@forEach
        val key = participationKey(dto.id, group.memberId)
        val currentState = getParticipation(participationMap, dto.id, group.memberId)
        // Existing entries are never overwritten: a state with registered set to true, for
        // instance, stays as it is.
        if (!currentState.wants && !currentState.registered && !currentState.participated) {
            runCatching {
                withContext(Dispatchers.IO) {
                    dependencies.officialTournamentsApi.upsertParticipation(
                        clubId,
                        tournamentId,
                        OfficialUpsertParticipationBody(
                            dto.id,
                            group.memberId,
                            true,
                            false,
                            false,
                            null,
                        ),
                    )
                }
                participationMap[key] = ParticipationState(true, false, false, null)
            }.onFailure { e -> onShowInfo(tr("common.error", "Fehler"), e.message.orEmpty()) }
        }
    }
    onReload()
}
