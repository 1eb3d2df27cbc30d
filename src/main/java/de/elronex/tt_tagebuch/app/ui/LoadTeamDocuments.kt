package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TeamDocumentDto

/**
 * No error handling here; any API failure propagates to the caller.
 */
internal suspend fun loadTeamDocuments(dependencies: AppDependencies, teamId: Int): List<TeamDocumentDto> {
    return dependencies.teamDocumentsApi.listByClubTeam(teamId)
}
