/*
 * Asks the API to fill a tournament's groups and returns the participant rows it gives back.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentClubTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto

/**
 * The rows are returned unchanged; fillGroupsAndReload drops them.
 */
suspend fun fillGroupsRows(
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
): List<TournamentParticipantRowDto> =
    api.fillGroups(TournamentClubTournamentBody(clubId, tournamentId))
