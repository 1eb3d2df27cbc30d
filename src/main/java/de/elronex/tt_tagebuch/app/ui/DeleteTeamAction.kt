/*
 * Deletes a club team by id on the IO dispatcher and then calls onTeamsChanged. A failed call is
 * shown as a message in info.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteTeamAction(
    private val onTeamsChanged: () -> Unit,
    private val dependencies: AppDependencies,
    private val tid: Int,
    private val info: MutableState<String?>,
) {
    suspend operator fun invoke() {
        val err =
            try {
                withContext(Dispatchers.IO) { dependencies.clubTeamsApi.deleteClubTeam(tid) }
                onTeamsChanged()
                null
            } catch (e: Throwable) {
                e
            }
        // A cancelled coroutine ends quietly. Any other error, including one thrown by
        // onTeamsChanged, puts its message into info, which may be null.
        if (err != null && err !is CancellationException) {
            info.value = err.message
        }
    }
}
