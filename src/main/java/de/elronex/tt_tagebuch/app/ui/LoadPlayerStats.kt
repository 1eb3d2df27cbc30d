/*
 * Loads league player statistics into Compose state on the IO dispatcher, with a loading flag
 * raised for the duration of the request.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.LeaguePlayerStatDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPlayerStats(
    loadingStats: MutableState<Boolean>,
    dependencies: AppDependencies,
    clubId: Int,
    lid: Int,
    seasonId: Int,
    playerStats: MutableState<List<LeaguePlayerStatDto>>,
) {
    loadingStats.value = true
    // Any failure is swallowed: the previous list stays in place and no error is shown.
    runCatching {
        playerStats.value = withContext(Dispatchers.IO) {
            loadLeagueStats(dependencies, clubId, lid, seasonId)
        }
    }
    // Cleared whether or not the load succeeded.
    loadingStats.value = false
}
