/*
 * Shows the editor for one internal club tournament: a top bar with the tournament name and a back
 * arrow, then a loading spinner, an error view with retry, or a phase caption over a tab row whose
 * selected index picks one tab composable. Screen-level state holds the tournament detail,
 * classes, participants, external participants, matches and groups. reloadAll fills them from
 * loadTournamentEditorResult once when the screen enters or either id changes, and again whenever
 * a tab calls its onReload. Tabs get the current values plus the api, ids and scope, so their
 * edits go to the server and then refresh everything through that same callback. A sixth pairings
 * tab appears only for doubles tournaments.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * onEdit is wired only to the back arrow, under the local name onClose. clubId and tournamentId
 * key the initial load and are passed to every tab.
 */
@Composable
fun InternalTournamentEditorScreen(
    clubId: Int,
    tournamentId: Int,
    dependencies: AppDependencies,
    onEdit: () -> Unit,
) {
    val onClose = onEdit
    val appLang = LocalLanguageCode.current
    // tr looks up a key for the current language code, with the German fallback passed in. Because
    // it captures appLang, tabs is keyed on appLang too, so the labels rebuild when the language
    // changes.
    fun tr(langKey: String, fallback: String) = MobileStrings.get(appLang, langKey, fallback)

    val api = dependencies.tournamentsApi
    val scope = dependencies.applicationScope
    
    // Tournament data cache
    val loading = remember { mutableStateOf(true) }
    // Holds the message from the last failed reload and is cleared at the start of each reload.
    // Any non-null value replaces the tabs with the error view unless the spinner branch matches
    // first.
    val errorState = remember { mutableStateOf<String?>(null) }
    val tournament = remember { mutableStateOf<de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto?>(null) }
    val classes = remember { mutableStateOf(listOf<de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto>()) }
    val participants = remember { mutableStateOf(listOf<de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto>()) }
    val externalParticipants = remember { mutableStateOf(listOf<de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto>()) }
    val matches = remember { mutableStateOf(listOf<de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto>()) }
    val results = remember { mutableStateOf<JsonElement?>(null) }
    val groupsJson = remember { mutableStateOf<JsonElement?>(null) }
    // The pairings tab has its own busy flag, so the whole screen does not turn into the spinner.
    val pairingsBusy = remember { mutableStateOf(false) }
    // The pairings tab also keeps its own error, so it is shown inside the tab.
    val pairingsError = remember { mutableStateOf<String?>(null) }
    // Kept at screen level, so the chosen tab survives reloads. Index 0 is configuration and 5 is
    // pairings, matching the order in tabs below.
    val selectedTabIndex = remember { mutableIntStateOf(0) }

    // Until the first load finishes, tournament is null, so this is false and only five tabs
    // exist.
    val isDoublesTournament = tournament.value?.isDoublesTournament == true
    // A change of the doubles flag or the language rebuilds the list. A doubles tournament gets
    // six labels; any other gets five.
    val tabs = remember(isDoublesTournament, appLang) {
        buildList {
            add(tr("tournaments.tabConfig", "Konfiguration"))
            add(tr("tournaments.tabParticipants", "Teilnehmer"))
            add(tr("tournaments.tabGroups", "Gruppen"))
            add(tr("tournaments.tabResults", "Ergebnisse"))
            add(tr("tournaments.tabPlacements", "Platzierungen"))
            if (isDoublesTournament) add(tr("tournaments.pairings", "Doppel-Paarungen"))
        }
    }

    // Reload all data
    fun reloadAll() {
        // The coroutine starts in the scope from dependencies, not in LaunchedEffect's own
        // coroutine. Changing clubId or tournamentId therefore does not cancel a reload already
        // running; it only starts another.
        scope.launch {
            loading.value = true
            // Clearing the error here lets the when below leave the error view as soon as a retry
            // begins.
            errorState.value = null
            // All six requests run through loadTournamentEditorResult; a failure shows the error view.
            try {
                val r = loadTournamentEditorResult(api, clubId, tournamentId)
                // States are assigned only after the whole result has arrived, so a failure leaves
                // the previously loaded data untouched.
                tournament.value = r.detail
                classes.value = r.classes
                participants.value = r.participants
                externalParticipants.value = r.external
                matches.value = r.matches
                groupsJson.value = r.groups
                loading.value = false
            } catch (t: Throwable) {
                // Loading is cleared on both paths. Otherwise a first-load failure would leave the
                // spinner branch matching forever, because tournament stays null.
                loading.value = false
                // Example: an exception with no message shows the translated "Unbekannter Fehler"
                // fallback.
                errorState.value = t.message ?: tr("common.unknownError", "Unbekannter Fehler")
            }
        }
    }

    // Initial load
    androidx.compose.runtime.LaunchedEffect(clubId, tournamentId) {
        // Reruns when clubId or tournamentId changes. reloadAll only launches and returns, so this
        // effect finishes at once.
        reloadAll()
    }

    // The title falls back to the generic internal-tournament label until the detail has loaded.
    Scaffold(
        topBar = {
            val title = tournament.value?.name ?: tr("tournaments.internalTitle", "Vereinsturnier")
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = tr("ui.back", "Zurück")
                        )
                    }
                }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            when {
                // Loading is checked before the error, so a retry shows the spinner even while an
                // old error message is still set. Once a tournament is shown, reloads keep the tabs
                // (and their dialogs) in place instead of swapping in the spinner.
                loading.value && tournament.value == null -> {
                    // Shown only on the first load. With a tournament present, a reload falls
                    // through to the else branch because reloadAll has already cleared errorState.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CircularProgressIndicator()
                        androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp))
                        Text(tr("tournaments.loading", "Lade Turnierdaten..."))
                    }
                }
                // Reached when a reload failed, whether or not a tournament was loaded before. The
                // tabs and their local state leave composition while this view is shown.
                errorState.value != null -> {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = tr("common.error", "Fehler"),
                            style = MaterialTheme.typography.h6,
                            color = MaterialTheme.colors.error,
                        )
                        androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
                        // Inside this branch the value is non-null; the elvis only satisfies the
                        // nullable type.
                        Text(errorState.value ?: "")
                        androidx.compose.foundation.layout.Spacer(Modifier.height(16.dp))
                        // Retry reruns the full reload. If a tournament was already loaded, the
                        // screen returns to the tabs rather than the spinner.
                        Button(onClick = {
                            reloadAll()
                        }) {
                            Text(tr("ui.retry", "Erneut versuchen"))
                        }
                    }
                }
                else -> {
                    // When no status is set, the caption reads "Phase: unknown" with the German
                    // fallback.
                    val status = tournament.value?.status ?: "unknown"
                    
                    Column(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The translated template must contain the literal %s. It is swapped by
                        // plain string replacement, not String.format, so any other placeholder
                        // stays as typed.
                        Text(
                            text = tr("tournaments.phaseLabel", "Phase: %s").replace("%s", status),
                            style = MaterialTheme.typography.caption,
                        )
                        
                        // The row is built from tabs, so its labels and count follow the doubles
                        // flag.
                        ScrollableTabRow(
                            selectedTabIndex = selectedTabIndex.intValue,
                        ) {
                            tabs.forEachIndexed { index, title ->
                                Tab(
                                    selected = selectedTabIndex.intValue == index,
                                    onClick = { selectedTabIndex.intValue = index },
                                    text = { Text(title) }
                                )
                            }
                        }
                        
                        // Tab content
                        when (selectedTabIndex.intValue) {
                            // Every tab gets the current state values and onReload. After a
                            // change, a tab calls onReload and the full reload runs again, which
                            // refreshes the inputs of every tab, not only its own.
                            0 -> {
                                // Configuration tab
                                InternalTournamentConfigTab(
                                    tournament = tournament.value,
                                    classes = classes.value,
                                    appLang = appLang,
                                    api = api,
                                    clubId = clubId,
                                    tournamentId = tournamentId,
                                    onReload = { reloadAll() }
                                )
                            }
                            1 -> {
                                // Participants tab
                                InternalTournamentParticipantsTab(
                                    tournament = tournament.value,
                                    participants = participants.value,
                                    externalParticipants = externalParticipants.value,
                                    classes = classes.value,
                                    isDoublesTournament = isDoublesTournament,
                                    appLang = appLang,
                                    api = api,
                                    clubId = clubId,
                                    tournamentId = tournamentId,
                                    dependencies = dependencies,
                                    scope = scope,
                                    onReload = { reloadAll() }
                                )
                            }
                            2 -> {
                                // Groups tab
                                InternalTournamentGroupsTab(
                                    tournament = tournament.value,
                                    groupsJson = groupsJson.value,
                                    appLang = appLang,
                                    api = api,
                                    clubId = clubId,
                                    tournamentId = tournamentId,
                                    onReload = { reloadAll() }
                                )
                            }
                            3 -> {
                                // Results tab (Spielbericht)
                                InternalTournamentResultsTab(
                                    matches = matches.value,
                                    participants = participants.value,
                                    externalParticipants = externalParticipants.value,
                                    dependencies = dependencies,
                                    clubId = clubId,
                                    tournamentId = tournamentId,
                                    appLang = appLang,
                                    api = api,
                                    scope = scope,
                                    onReload = { reloadAll() }
                                )
                            }
                            // Placements read results, which reloadAll does not assign.
                            4 -> {
                                // Placements tab
                                InternalTournamentPlacementsTab(
                                    results = results.value,
                                    appLang = appLang,
                                    api = api,
                                    clubId = clubId,
                                    tournamentId = tournamentId,
                                    onReload = { reloadAll() }
                                )
                            }
                            // The doubles check keeps this branch empty if index 5 is still
                            // selected after the tournament stops being a doubles tournament.
                            5 -> {
                                // Pairings tab (only for doubles)
                                if (isDoublesTournament) {
                                    // Busy and error are hoisted to screen level through the
                                    // change callbacks. They persist when the user switches to
                                    // another tab and back, even though this tab leaves
                                    // composition meanwhile.
                                    InternalTournamentPairingsTab(
                                        matches = matches.value,
                                        participants = participants.value,
                                        externalParticipants = externalParticipants.value,
                                        classes = classes.value,
                                        appLang = appLang,
                                        error = pairingsError.value,
                                        message = null,
                                        busy = pairingsBusy.value,
                                        api = api,
                                        clubId = clubId,
                                        tournamentId = tournamentId,
                                        onBusyChange = { pairingsBusy.value = it },
                                        onErrorChange = { pairingsError.value = it },
                                        onMessageChange = { /* message not available in this component */ },
                                        onReload = { reloadAll() }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
