/*
 * Shows an editor for one internal tournament. The detail and its class list load together, and
 * the screen swaps between a spinner, an error panel and the editor. Every refresh works by
 * incrementing `reloadKey`, which restarts the `LaunchedEffect` and with it `reload`. Child tabs
 * share that counter and the `error` state through callbacks: any child `onError` replaces the
 * editor with the error panel until a retry. In setup mode a tab row switches between the meta,
 * classes, players and matches editors. Other modes get a running or ended view. The meta tab
 * saves through `onSave`, which patches the tournament and swaps in the returned detail.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentMetaBody
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Inline-Bearbeitung eines internen Vereinsturniers (Klassen, Spieler, Paarungen).
 */
@Composable
fun InternalTournamentEditorScreen(
    clubId: Int,
    tournamentId: Int,
    tr: (String, String) -> String,
    api: TournamentsApi,
    onBack: () -> Unit,
    onOpenPlayer: (Int) -> Unit,
    onOpenMatch: (Int, String) -> Unit,
    onOpenLiveScore: (Int, Int) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var detail by remember { mutableStateOf<InternalTournamentDetailDto?>(null) }
    var classes by remember { mutableStateOf(emptyList<TournamentClassDto>()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var editorTab by remember { mutableStateOf(InternalEditorTab.META) }
    // Acts only as a restart trigger. Its value carries no meaning beyond changing, e.g. 0 → 1
    // cancels any running `reload` and starts a new one.
    var reloadKey by remember { mutableStateOf(0) }

    // Runs the loads in order: refresh the club session, fetch the detail, then fetch the classes.
    // `loading` stays true for the whole sequence, so the UI sees one combined load.
    suspend fun reload() {
        loading = true
        error = null
        reloadClubSession(ctx)
        runCatching { fetchInternalTournamentDetail(api, clubId, tournamentId) }
            .onSuccess { detail = it }
            .onFailure {
                // Rethrows cancellation so that a restart of the effect (new keys or leaving the
                // screen) stops this coroutine instead of showing an error message.
                if (it is CancellationException) throw it
                error = userFacingSyncErrorMessage(
                    it,
                    fallbackGermany = "Turnier konnte nicht geladen werden.",
                    fallbackSouthTyrol = "Turnier konnte nicht geladen werden.",
                )
            }
        // Classes are requested only after the detail loaded. If the detail fails, `classes` keeps
        // whatever list it held before.
        if (error == null) {
            runCatching { api.listInternalTournamentClasses(clubId, tournamentId).tabletClasses.orEmpty() }
                .onSuccess { classes = it }
                .onFailure { if (it is CancellationException) throw it
                    // The elvis keeps an already set message, so the detail error would win over
                    // the classes error.
                    error = error ?: (
                    userFacingSyncErrorMessage(
                        it,
                        fallbackGermany = "Klassen konnten nicht geladen werden.",
                        fallbackSouthTyrol = "Klassen konnten nicht geladen werden.",
                    )
                ) }
        }
        loading = false
    }

    // Keyed on the ids and the counter, so switching tournaments or any `reloadKey++` reloads
    // everything.
    LaunchedEffect(clubId, tournamentId, reloadKey) { reload() }

    // The full-screen spinner appears only before the first detail arrives. Later reloads set
    // `loading` while `detail` is non-null, so the editor stays visible.
    if (loading && detail == null) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Text(tr("mobile.loading", "Wird geladen …"), Modifier.padding(top = 16.dp))
        }
        return
    }
    // Takes precedence even when a detail exists. A failed save or a child's `onError` hides the
    // editor here, and retry clears `error` again because `reload` resets it.
    if (error != null || detail == null) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Text(tr("tournaments.loadTournament", "Turnier laden"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.h6)
            Text(error ?: tr("tournaments.loadFailed", "Turnier konnte nicht geladen werden."))
            Button(onClick = { reloadKey++ }, Modifier.padding(top = 12.dp)) { Text(tr("mobile.retry", "Erneut versuchen")) }
            TextButton(onClick = onBack) { Text(tr("mobile.back", "Zurück")) }
        }
        return
    }

    // `detail` is a delegated var, so it is copied into a local val to get a non-null value for
    // the branches below.
    val current = detail ?: return
    val refreshTournament: () -> Unit = { reloadKey++ }
    Column(Modifier.fillMaxSize()) {
        // Only the setup mode offers the editing tabs. The running mode gets the live view, and
        // every other mode value falls through to the ended view.
        when (current.mode) {
            TOURN_MODE_SETUP -> {
                TournamentEditorTabs(editorTab) { editorTab = it }
                when (editorTab) {
                    InternalEditorTab.META -> TournamentEditorMetaTab(clubId, tournamentId, current, classes, tr, api, scope, onSave = { body ->
                        scope.launch {
                            loading = true
                            reloadClubSession(ctx)
                            runCatching { api.patchInternalTournament(clubId, tournamentId, body) }
                                .onSuccess { detail = it }
                                .onFailure {
                                    error = userFacingSyncErrorMessage(
                                        it,
                                        fallbackGermany = "Speichern fehlgeschlagen.",
                                        fallbackSouthTyrol = "Speichern fehlgeschlagen.",
                                    )
                                }
                            loading = false
                        }
                    }, onReload = { reloadKey++ }, onError = { error = it })
                    // Structural changes in the children (classes, players, matches) are not
                    // merged locally. They trigger a full reload through the counter.
                    InternalEditorTab.CLASSES -> TournamentEditorClassesTab(clubId, tournamentId, classes, tr, api, scope, { reloadKey++ }, { error = it })
                    InternalEditorTab.PLAYERS -> TournamentEditorPlayersTab(clubId, tournamentId, current, tr, api, scope, onOpenPlayer, onError = { error = it }, onCurrentStarted = { reloadKey++ })
                    InternalEditorTab.MATCHES -> TournamentEditorMatchesTab(clubId, tournamentId, current, tr, api, scope, onOpenMatch, refreshTournament, onError = { error = it }, onCurrentStarted = { reloadKey++ })
                }
            }
            TOURN_MODE_RUNNING -> TournamentRunningEditor(clubId, tournamentId, current, tr, api, onOpenLiveScore, refreshTournament)
            else -> TournamentEndedEditor(clubId, tournamentId, current, tr, api)
        }
    }
}

/**
 * Keeps editable copies of the tournament's meta fields. It sends an `UpdateTournamentMetaBody`
 * through `onSave` when a field loses focus, the date is picked or the switch is toggled, but only
 * if the body differs from the last one sent. The save button sends unconditionally.
 */
@Composable
private fun TournamentEditorMetaTab(
    clubId: Int,
    tournamentId: Int,
    detail: InternalTournamentDetailDto,
    classes: List<TournamentClassDto>,
    tr: (String, String) -> String,
    api: TournamentsApi,
    scope: CoroutineScope,
    onSave: (UpdateTournamentMetaBody) -> Unit,
    onReload: () -> Unit,
    onError: (String) -> Unit,
) {
    // Keyed on `detail.id` only, so a refreshed detail for the same tournament (e.g. after a save)
    // leaves the typed text as it is. A different tournament resets it.
    var name by remember(detail.id) { mutableStateOf(detail.name ?: "") }
    var date by remember(detail.id) { mutableStateOf(detail.date ?: "") }
    // Kept as text so any input can be typed. A missing value shows as "3", and `toIntOrNull`
    // turns empty or non-numeric text into null in the body.
    var winningSets by remember(detail.id) { mutableStateOf((detail.winningSets ?: 3).toString()) }
    // A missing table count shows as an empty field, which becomes null in the body.
    var numberOfTables by remember(detail.id) { mutableStateOf(detail.numberOfTables?.toString() ?: "") }
    // A null flag counts as false.
    var isDoubles by remember(detail.id) { mutableStateOf(detail.isDoublesTournament == true) }
    // Zuletzt gespeicherter Stand, damit unveränderte Werte nicht erneut gesendet werden
    var lastSavedMeta by remember(detail.id) {
        // Seeded from the initial field values, so losing focus without edits builds an equal body
        // and sends nothing.
        mutableStateOf(
            UpdateTournamentMetaBody(name, date, winningSets.toIntOrNull(), numberOfTables.toIntOrNull(), isDoubles)
        )
    }
    // Not keyed on the tournament, so the expanded state of the classes section survives detail
    // refreshes.
    var showClasses by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr("tournaments.metaSectionTitle", "Stammdaten"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.h6)
            Spacer(Modifier.height(8.dp))
            Text(tr("tournaments.tournamentName", "Turniername"), fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth().onFocusChanged {
                    // Saves on blur rather than per keystroke. Typing "Cup" sends one request when
                    // the field loses focus, not three.
                    if (!it.isFocused) {
                        val body = UpdateTournamentMetaBody(name, date, winningSets.toIntOrNull(), numberOfTables.toIntOrNull(), isDoubles)
                        if (body != lastSavedMeta) {
                            lastSavedMeta = body
                            onSave(body)
                        }
                    }
                },
                singleLine = true,
            )
            // Saves right after a date is picked, because there is no blur step for the picker.
            LocalizedDatePickerField(
                date,
                { newDate ->
                    date = newDate
                    // Reads `date` after the assignment above, so the body already carries the
                    // picked date.
                    val body = UpdateTournamentMetaBody(name, date, winningSets.toIntOrNull(), numberOfTables.toIntOrNull(), isDoubles)
                    if (body != lastSavedMeta) {
                        lastSavedMeta = body
                        onSave(body)
                    }
                },
                tr("tournaments.date", "Datum"),
                Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = winningSets,
                onValueChange = { winningSets = it },
                modifier = Modifier.fillMaxWidth().onFocusChanged {
                    // Typing "x" here yields `winningSets = null` in the body. That differs from a
                    // saved 3, so it is sent.
                    if (!it.isFocused) {
                        val body = UpdateTournamentMetaBody(name, date, winningSets.toIntOrNull(), numberOfTables.toIntOrNull(), isDoubles)
                        if (body != lastSavedMeta) {
                            lastSavedMeta = body
                            onSave(body)
                        }
                    }
                },
                label = { Text(tr("tournaments.winningSets", "Gewinnsätze")) },
                singleLine = true,
            )
            OutlinedTextField(
                value = numberOfTables,
                onValueChange = { numberOfTables = it },
                modifier = Modifier.fillMaxWidth().onFocusChanged {
                    // Clearing the field yields `numberOfTables = null`. That differs from e.g. a
                    // saved 4 and is sent on blur.
                    if (!it.isFocused) {
                        val body = UpdateTournamentMetaBody(name, date, winningSets.toIntOrNull(), numberOfTables.toIntOrNull(), isDoubles)
                        if (body != lastSavedMeta) {
                            lastSavedMeta = body
                            onSave(body)
                        }
                    }
                },
                label = { Text(tr("tournaments.numberOfTables", "Anzahl Tische")) },
                singleLine = true,
            )
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(tr("mobile.doublesTournament", "Doppel-Turnier"))
                // Each toggle changes `isDoubles` and so always differs from the last body. Two
                // quick toggles send two requests.
                Switch(
                    checked = isDoubles,
                    onCheckedChange = { checked ->
                        isDoubles = checked
                        val body = UpdateTournamentMetaBody(name, date, winningSets.toIntOrNull(), numberOfTables.toIntOrNull(), isDoubles)
                        if (body != lastSavedMeta) {
                            lastSavedMeta = body
                            onSave(body)
                        }
                    },
                )
            }
            // Skips the comparison and always sends, while still recording the body as last sent
            // for later blur checks.
            Button(
                onClick = {
                    val body = UpdateTournamentMetaBody(name, date, winningSets.toIntOrNull(), numberOfTables.toIntOrNull(), isDoubles)
                    lastSavedMeta = body
                    onSave(body)
                },
                Modifier.fillMaxWidth(),
            ) {
                Text(tr("tournaments.save", "Speichern"))
            }
            Divider(Modifier.padding(vertical = 12.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(tr("tournaments.classesSection", "Klassen"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.subtitle1)
                TextButton(onClick = { showClasses = !showClasses }) {
                    Text(if (showClasses) tr("tournaments.hide", "Ausblenden") else tr("tournaments.show", "Anzeigen"))
                }
            }
            Spacer(Modifier.height(6.dp))
        }
        // Embeds the same classes editor as the CLASSES tab, wired to the screen's reload and
        // error callbacks.
        if (showClasses) {
            TournamentEditorClassesTab(clubId, tournamentId, classes, tr, api, scope, onReload, onError)
        }
    }
}
