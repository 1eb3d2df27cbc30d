/*
 * Sends a participant's wants, registered and participated flags with the edited placement to
 * officialTournamentsApi.upsertParticipation and returns its response.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialUpsertParticipationBody
import de.elronex.tt_tagebuch.shared.api.models.OfficialUpsertParticipationResponseDto

/**
 * The placement is taken from placementDraft, not from cur.placement. It is trimmed, so a blank
 * draft is sent as null.
 */
internal suspend fun upsertParticipationRequest(
  dependencies: AppDependencies,
  clubId: Int,
  tournamentId: Int,
  cid: Int,
  mid: Int,
  cur: ParticipationState,
  placementDraft: MutableState<String>,
): OfficialUpsertParticipationResponseDto =
  dependencies.officialTournamentsApi.upsertParticipation(
    clubId,
    tournamentId,
    OfficialUpsertParticipationBody(
      competitionId = cid,
      memberId = mid,
      wantsToParticipate = cur.wants,
      registered = cur.registered,
      participated = cur.participated,
      placement = placementDraft.value.trim().takeIf { it.isNotBlank() },
    ),
  )
