/*
 * Selects a team for a club by handing only the team's ID to the schedule manager.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

private suspend fun selectTeam(
    dependencies: AppDependencies,
    clubId: Int,
    team: ClubTeamDto,
) = dependencies.scheduleManager.selectTeam(clubId, team.id)
