/*
 * Fetches the play-interest rows for a club and season, reading the half from lineupHalf each time
 * it is called.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberPlayInterestRowDto

internal suspend fun loadPlayInterests(
    dependencies: AppDependencies,
    clubId: Int,
    seasonId: Int,
    lineupHalf: MutableState<String>,
): List<MemberPlayInterestRowDto> =
    dependencies.membersApi.listPlayInterests(clubId, seasonId, lineupHalf.value)
