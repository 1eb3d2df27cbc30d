/*
 * Starts a server-side fetch of team data, then polls that job until it completes, fails or runs
 * out of attempts, writing a translated or error message into info. On completion the team state
 * is reloaded and onSaved runs. myTtBusy stays true for the whole run and is cleared afterwards,
 * also after errors.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun runTeamEditorSave(
    myTtBusy: MutableState<Boolean>,
    dependencies: AppDependencies,
    team: MutableState<ClubTeamDto?>,
    onSaved: () -> Unit,
    languageCode: String,
    info: MutableState<String?>,
) {
    myTtBusy.value = true
    runCatching {
        val start = withContext(Dispatchers.IO) {
            dependencies.myTischtennisApi.startFetchTeamDataJob(team.value!!.id)
        }
        // A response without jobId throws here, and runCatching turns that into a message in info.
        val jobId = checkNotNull(start.jobId) { "jobId" }
        var finished = false
        // Poll the fetch job every two seconds, at most 120 times.
        repeat(120) {
            delay(2000L)
            val envelope = withContext(Dispatchers.IO) { fetchTeamDataJob(dependencies, jobId) }
            // A poll with no job, or with any status other than completed or failed, just waits
            // for the next round.
            val job = envelope.job ?: return@repeat
            when (job.status) {
                "completed", "failed" -> {
                    finished = true
                    if (job.status == "failed") {
                        info.value = job.error ?: translate(languageCode, "mobile.teamMyTtFetchFail", "Abruf fehlgeschlagen")
                    } else {
                        info.value = translate(languageCode, "mobile.teamMyTtFetchOk", "Daten abgerufen.")
                        team.value = withContext(Dispatchers.IO) { loadClubTeam(dependencies, team) }
                        onSaved()
                    }
                    // Leaving runCatching here skips the timeout message below.
                    return@runCatching
                }
            }
        }
        // Reached only after all 120 polls, about 240 seconds of delays, end without a final
        // status.
        if (!finished) {
            info.value = translate(languageCode, "mobile.teamMyTtFetchTimeout", "Zeitüberschreitung beim Abruf.")
        }
    }.onFailure { error ->
        if (error !is CancellationException) {
            info.value = error.message
        }
    }
    myTtBusy.value = false
}
