/*
 * Sends a status action for one member in one competition to
 * officialTournamentsApi.updateParticipantStatus and returns the response unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipantStatusBody
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipantStatusResponseDto

/**
 * The action string is passed through as given.
 */
internal suspend fun updateParticipantStatusRequest(
  dependencies: AppDependencies,
  clubId: Int,
  tournamentId: Int,
  cid: Int,
  mid: Int,
  action: String,
): OfficialParticipantStatusResponseDto =
  dependencies.officialTournamentsApi.updateParticipantStatus(
    clubId,
    tournamentId,
    OfficialParticipantStatusBody(
      competitionId = cid,
      memberId = mid,
      action = action,
    ),
  )
