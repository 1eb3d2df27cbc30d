/*
 * Builds the editor screen for one internal tournament: it fetches the tournament's detail,
 * classes, participants, external participants, matches and group JSON into state holders and, for
 * now, draws only a top bar. On first composition, and whenever tournamentId changes, a
 * LaunchedEffect calls reloadAll, which runs loadEditorData off the main thread and copies each
 * part of the result into its holder. TopBar reads the detail holder, so its title switches from
 * the fallback text to the tournament name once loading succeeds.
 */
package de.elronex.tt_tagebuch.app.ui

import android.util.Log
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement

@Composable
internal fun InternalTournamentEditorScreen(
    clubId: Int,
    tournamentId: Int,
    api: TournamentsApi,
    languageCode: String,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Every holder is keyed on tournamentId, so switching to another tournament starts from empty
    // state instead of keeping the previous tournament's data.
    val loading = remember(tournamentId) { mutableStateOf(false) }
    val error = remember(tournamentId) { mutableStateOf<String?>(null) }
    val detail = remember(tournamentId) {
        mutableStateOf<InternalTournamentDetailDto?>(null)
    }
    val classes = remember(tournamentId) { mutableStateOf(emptyList<TournamentClassDto>()) }
    val participants = remember(tournamentId) {
        mutableStateOf(emptyList<TournamentParticipantRowDto>())
    }
    val externalParticipants = remember(tournamentId) {
        mutableStateOf(emptyList<TournamentExternalParticipantRowDto>())
    }
    val matches = remember(tournamentId) { mutableStateOf(emptyList<TournamentMatchDto>()) }
    val groupsJson = remember(tournamentId) { mutableStateOf<JsonElement?>(null) }

    // Loads all editor data on the IO dispatcher and updates the screen state;
    // on failure the error message (or a translated fallback) is shown.
    fun reloadAll() {
        // The scope from rememberCoroutineScope is cancelled when this composable leaves
        // composition, which also stops a load still in flight.
        scope.launch {
            loading.value = true
            error.value = null
            runCatching {
                withContext(Dispatchers.IO) { loadEditorData(api, clubId, tournamentId) }
            }.onSuccess { r ->
                detail.value = r.detail
                // Any exception thrown while logging is swallowed, so the remaining state
                // assignments still run.
                try { Log.d("InternalTournamentEditor", "Loaded detail.numberOfTables=${r.detail.numberOfTables}") } catch (_: Exception) {}
                classes.value = r.classes
                participants.value = r.participants
                externalParticipants.value = r.external
                matches.value = r.matches
                groupsJson.value = r.groups
            }.onFailure {
                // When the exception has no message, the translated "mobile.loadingError" text is
                // shown, with the German default as fallback.
                error.value = it.message ?: tr(languageCode, "mobile.loadingError", "Fehler beim Laden")
            }
            // This runs after either branch, so the loading flag is cleared on both success and
            // failure.
            loading.value = false
        }
    }

    // Keyed on tournamentId, so the effect restarts and reloads whenever the id changes.
    LaunchedEffect(tournamentId) { reloadAll() }

    // The state holder itself is passed rather than its value, so the title lambda reads
    // detail.value and picks up the loaded name.
    TopBar(detail, languageCode, onBack)
}

/**
 * Top bar showing the tournament name (or a translated fallback title) and a back button.
 */
@Composable
private fun TopBar(
    detail: MutableState<InternalTournamentDetailDto?>,
    languageCode: String,
    onBack: () -> Unit
) {
    TopAppBar(
        title = { TopBarTitle(detail.value, languageCode) },
        navigationIcon = { BackButton(onBack, languageCode) }
    )
}

@Composable
private fun TopBarTitle(
    detail: InternalTournamentDetailDto?,
    languageCode: String
) {
    // The fallback title shows while detail is null, which covers both before loading finishes and
    // after a failed load.
    Text(detail?.name ?: tr(languageCode, "mobile.tournamentEditorTitle", "Turnier bearbeiten"), maxLines = 1)
}

@Composable
private fun BackButton(onBack: () -> Unit, languageCode: String) {
    IconButton(onClick = onBack) {
        BackIcon(languageCode)
    }
}

@Composable
private fun BackIcon(languageCode: String) {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = tr(languageCode, "mobile.back", "Zurück")
    )
}
