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
import androidx.compose.material3.Text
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

@Composable
fun InternalTournamentEditorScreen(
    clubId: Int,
    tournamentId: Int,
    dependencies: AppDependencies,
    onClose: () -> Unit,
) {
    val appLang = LocalLanguageCode.current
    // The fallback text is used when MobileStrings has no entry for the key in appLang.
    fun tr(langKey: String, fallback: String) = MobileStrings.get(appLang, langKey, fallback)

    val api = dependencies.tournamentsApi
    val scope = dependencies.applicationScope
    
    // Tournament data cache
    val loading = remember { mutableStateOf(true) }
    // null means no error; any non-null value switches the body to the error view.
    val errorState = remember { mutableStateOf<String?>(null) }
    // These states survive recomposition through remember. They are rebuilt, and a new load
    // starts, when the composable re-enters composition.
    val tournament = remember { mutableStateOf<de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto?>(null) }
    val classes = remember { mutableStateOf(listOf<de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto>()) }
    val participants = remember { mutableStateOf(listOf<de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto>()) }
    val externalParticipants = remember { mutableStateOf(listOf<de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto>()) }
    val matches = remember { mutableStateOf(listOf<de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto>()) }
    // Results are kept as raw JSON and passed unchanged to the placements tab.
    val results = remember { mutableStateOf<JsonElement?>(null) }
    val selectedTabIndex = remember { mutableIntStateOf(0) }

    // This is false while the tournament is still null, so the pairings tab is absent until the
    // detail has loaded.
    val isDoublesTournament = tournament.value?.isDoublesTournament == true
    // The list is rebuilt when the doubles flag or the language changes. tr reads appLang, so the
    // titles follow the current language.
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
        // This runs in dependencies.applicationScope, not a composition scope, so the load keeps
        // running after the screen leaves composition, and reloadAll returns before any data
        // arrives.
        scope.launch {
            loading.value = true
            errorState.value = null
            // Each request is wrapped in runCatching, so a failing request leaves its field null
            // or empty and does not set errorState. Only a throw outside those wrappers reaches
            // the catch below.
            try {
                // Load main tournament detail
                tournament.value = runCatching { api.getTournament(clubId, tournamentId) }.getOrNull()
                
                // Load other tournament data
                classes.value = runCatching { api.listTournamentClasses(clubId, tournamentId) }.getOrDefault(emptyList())
                // The requests run one after another, and each field is assigned as soon as its
                // request finishes. The content stays hidden until loading turns false.
                participants.value = runCatching { api.listParticipants(clubId, tournamentId) }.getOrDefault(emptyList())
                externalParticipants.value = runCatching { api.listExternalParticipants(clubId, tournamentId) }.getOrDefault(emptyList())
                matches.value = runCatching { api.listMatches(clubId, tournamentId) }.getOrDefault(emptyList())
                
                // Load results
                results.value = runCatching { api.getResults(clubId, tournamentId) }.getOrNull()

                loading.value = false
            } catch (t: Throwable) {
                loading.value = false
                // If the throwable has no message, the localized generic error text is shown
                // instead.
                errorState.value = t.message ?: tr("common.unknownError", "Unbekannter Fehler")
            }
        }
    }

    // Initial load
    androidx.compose.runtime.LaunchedEffect(clubId, tournamentId) {
        // The effect restarts when clubId or tournamentId changes. Because reloadAll only launches
        // a job, the effect itself finishes immediately.
        reloadAll()
    }

    Scaffold(
        topBar = {
            val title = tournament.value?.name ?: tr("tournaments.internalTitle", "Vereinsturnier")
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    androidx.compose.material3.IconButton(onClick = onClose) {
                        androidx.compose.material3.Icon(
                            androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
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
                // old error message is still set.
                loading.value -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        androidx.compose.material3.CircularProgressIndicator()
                        androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp))
                        Text(tr("tournaments.loading", "Lade Turnierdaten..."))
                    }
                }
                errorState.value != null -> {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = tr("common.error", "Fehler"),
                            style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                            color = androidx.compose.material3.MaterialTheme.colorScheme.error,
                        )
                        androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
                        // The branch is entered only when errorState is non-null, but a State read
                        // can't be smart-cast, so the elvis fallback is needed.
                        Text(errorState.value ?: "")
                        androidx.compose.foundation.layout.Spacer(Modifier.height(16.dp))
                        androidx.compose.material3.Button(onClick = {
                            reloadAll()
                        }) {
                            Text(tr("ui.retry", "Erneut versuchen"))
                        }
                    }
                }
                else -> {
                    // A missing tournament or status shows the literal "unknown". This text is not
                    // translated.
                    val status = tournament.value?.status ?: "unknown"
                    
                    Column(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            text = tr("tournaments.phaseLabel", "Phase: %s").replace("%s", status),
                            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                        )
                        
                        androidx.compose.material3.ScrollableTabRow(
                            selectedTabIndex = selectedTabIndex.intValue,
                        ) {
                            // The tab index matches the position in tabs, which follows the order
                            // of the when branches below.
                            tabs.forEachIndexed { index, title ->
                                androidx.compose.material3.Tab(
                                    selected = selectedTabIndex.intValue == index,
                                    onClick = { selectedTabIndex.intValue = index },
                                    text = { Text(title) }
                                )
                            }
                        }
                        
                        // Tab content
                        when (selectedTabIndex.intValue) {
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
                                    matches = matches.value,
                                    participants = participants.value,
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
                            5 -> {
                                // Pairings tab (only for doubles)
                                if (isDoublesTournament) {
                                    InternalTournamentPairingsTab(
                                        matches = matches.value,
                                        participants = participants.value,
                                        externalParticipants = externalParticipants.value,
                                        appLang = appLang,
                                        error = errorState.value,
                                        message = null,
                                        busy = loading.value,
                                        api = api,
                                        clubId = clubId,
                                        tournamentId = tournamentId,
                                        onBusyChange = { loading.value = it },
                                        onErrorChange = { errorState.value = it },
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
