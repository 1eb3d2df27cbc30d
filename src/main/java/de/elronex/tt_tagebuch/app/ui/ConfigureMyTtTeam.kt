/*
 * Reads the current Compose state values and passes them to
 * dependencies.myTischtennisApi.configureTeam, returning that suspend call's result; the URL is
 * trimmed first.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.MyTtConfigureTeamBody

/**
 * Requires a selected team, because a null team value throws NullPointerException before any
 * request body is built.
 */
internal suspend fun configureMyTtTeam(
    dependencies: AppDependencies,
    myTtUrl: MutableState<String>,
    team: MutableState<ClubTeamDto?>,
    createLeague: MutableState<Boolean>,
    createSeason: MutableState<Boolean>,
) = dependencies.myTischtennisApi.configureTeam(
    MyTtConfigureTeamBody(
        myTtUrl.value.trim(),
        team.value!!.id,
        createLeague.value,
        createSeason.value,
    )
)
