/*
 * Builds the tournaments tab of the club app in Compose. It collects the club, club-tournament and
 * official-tournament state flows from AppDependencies, shows only a notice when the current
 * permissions do not allow reading tournaments, and otherwise starts the list loads. A locally
 * remembered TournamentsMainRoute chooses between the Browse list and the editor, create and
 * official workspace screens, and those screens' callbacks set the route again. In Browse, club
 * tournaments are sorted by date, narrowed by a search query and drawn as
 * InternalTournamentSummaryCard rows, while official participation buckets are flattened into
 * ParticipationFlatRow entries for a dropdown.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentSummaryDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationEntryDto
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.canReadTournaments
import de.elronex.tt_tagebuch.shared.api.models.canWriteTournaments
import de.elronex.tt_tagebuch.shared.state.ClubTournamentDisplayFilter

/**
 * Outer padding shared by the no-access notice and the Browse list.
 */
private val TournamentsPad = 20.dp
/**
 * Minimum height given to every button and card here, matching the common 48dp touch-target size.
 */
private val TournamentsTouchMin = 48.dp

/**
 * Tournaments entry screen: reads club, permission and tournament state, shows a notice when
 * tournaments are not readable, loads the lists and shows the content for the current route.
 */
@Composable
fun TournamentsScreen(dependencies: AppDependencies) {
    // Read once per composition, so every tr call below and the cards use the same language code.
    val languageCode = LocalLanguageCode.current

    // Translated text for the current language, or the fallback.
    fun tr(key: String, fallback: String): String =
        translate(languageCode, key, fallback)

    val clubState by dependencies.clubManager.state.collectAsState()
    // Without a current club the screen emits nothing at all, not even the no-access notice, and
    // no load is started.
    val clubId = clubState.currentClubId ?: return
    // May be null, which the check below treats the same as lacking read permission.
    val permissions = clubState.currentPermissions
    val tournamentState by dependencies.clubInternalTournamentsManager.state.collectAsState()
    val officialReadState by dependencies.officialTournamentsReadManager.state.collectAsState()
    // Kept with rememberSaveable, so it survives activity recreation, unlike the route and dialog
    // flag below, which start again at Browse and hidden.
    var searchQuery by rememberSaveable { mutableStateOf("") }
    // Kept as a MutableState object rather than a delegate, so the click and dismiss lambdas write
    // its value directly.
    val showStatsDialog = remember { mutableStateOf(false) }
    // Browse is the start route, and every other route's callbacks lead back to Browse or on to
    // Editor.
    val mainRoute = remember { mutableStateOf<TournamentsMainRoute>(TournamentsMainRoute.Browse) }

    // Checked before any LaunchedEffect, so without read permission neither list is loaded.
    if (permissions == null || !canReadTournaments(permissions)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(TournamentsPad),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(tr("mobile.noTournamentAccess", "Keine Berechtigung für Turniere."))
        }
        // Ends composition here, so the effects and routes below are skipped for this pass.
        return
    }

    val displayFilter = tournamentState.filter
    // Keyed on the display filter as well as the club, so switching the filter relaunches this
    // effect and reloads the list, even though only the club id is passed in.
    // Also keyed on returning to Browse, so the list is reloaded after a create or the editor.
    val onBrowse = mainRoute.value is TournamentsMainRoute.Browse
    // When the route leaves Browse the effect restarts but does nothing. When it comes back,
    // onBrowse is true again and loadList runs.
    LaunchedEffect(clubId, displayFilter, onBrowse) {
        if (onBrowse) dependencies.clubInternalTournamentsManager.loadList(clubId)
    }
    // Keyed only on the club, so the official data loads once per club id, whatever the route or
    // filter.
    LaunchedEffect(clubId) {
        dependencies.officialTournamentsReadManager.load(clubId)
    }

    // Flattens buckets into one list for the dropdown, for example a bucket with two entries and
    // one with one entry give three rows, each with its bucket's id and title. It is recomputed
    // only when the bucket list changes.
    val flatOfficialParticipations = remember(officialReadState.participationBuckets) {
        officialReadState.participationBuckets.flatMap { b ->
            b.entries.map { e ->
                ParticipationFlatRow(
                    tournamentId = b.tournamentId,
                    tournamentTitle = b.title,
                    entry = e,
                )
            }
        }
    }

    // Exhaustive over the three display filters, so adding a filter value makes this when fail to
    // compile until a label is given.
    val filterLabel = when (tournamentState.filter) {
        ClubTournamentDisplayFilter.Mini -> tr("tournaments.miniChampionships", "Mini")
        ClubTournamentDisplayFilter.External -> tr("tournaments.openTournaments", "Offen")
        ClubTournamentDisplayFilter.Internal -> tr("tournaments.internalTournaments", "Vereins-Turniere")
    }

    val rawTournamentItems = tournamentState.tournaments
    // Sorts by date string in descending order, comparing character by character. A null date
    // counts as "", so undated tournaments end up after every dated one.
    val allTournamentsSorted = remember(rawTournamentItems) {
        tournamentState.tournaments.sortedWith { a, b ->
            compareValues(b.date ?: "", a.date ?: "")
        }
    }
    // Recomputed only when the sorted list or the query changes. The query is trimmed and
    // lowercased, so "  Cup " matches a name containing "cup" in any case, or a date containing
    // it.
    val filteredTournaments = remember(allTournamentsSorted, searchQuery) {
        val lower = searchQuery.trim().lowercase()
        // A query that is empty or only blanks shows the whole sorted list.
        if (lower.isEmpty()) {
            allTournamentsSorted
        } else {
            allTournamentsSorted.filter { t ->
                val name = (t.name ?: "").lowercase()
                val date = (t.date ?: "").lowercase()
                name.contains(lower) || date.contains(lower)
            }
        }
    }
    // Fills the translated template, for example 3 matches out of 10 tournaments gives "3 von 10"
    // with the fallback text. The language code is a key so that a language switch retranslates
    // it.
    val listCountLabel = remember(filteredTournaments.size, allTournamentsSorted.size, languageCode) {
        tr("tournaments.showingTournamentCount", "{visible} von {total}")
            .replace("{visible}", filteredTournaments.size.toString())
            .replace("{total}", allTournamentsSorted.size.toString())
    }

    // Composed next to whichever route is showing, since it sits outside the route switch.
    if (showStatsDialog.value) {
        InternalTournamentStatsDialog(
            clubId = clubId,
            dependencies = dependencies,
            onDismiss = { showStatsDialog.value = false },
        )
    }

    val navRoute = mainRoute.value
    // Bound to a local val so the Editor branch can read tournamentId through a smart cast.
    when (val route = navRoute) {
        is TournamentsMainRoute.Browse -> {
            // Every section is its own lazy item, so conditional sections simply add or omit
            // items.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = TournamentsPad, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    Text(
                        text = tr("tournaments.howToAddTournament", "Turnier eintragen"),
                        style = MaterialTheme.typography.subtitle1,
                        fontWeight = FontWeight.Medium,
                    )
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // These buttons only change the route, and the create screens are composed
                        // in the branches below.
                        TextButton(
                            modifier = Modifier.sizeIn(minHeight = TournamentsTouchMin),
                            onClick = { mainRoute.value = TournamentsMainRoute.CreateMini },
                        ) {
                            Text(tr("tournaments.miniChampionships", "Mini"))
                        }
                        TextButton(
                            modifier = Modifier.sizeIn(minHeight = TournamentsTouchMin),
                            onClick = { mainRoute.value = TournamentsMainRoute.CreateStandard },
                        ) {
                            Text(tr("tournaments.internalTournaments", "Vereins-Turniere"))
                        }
                    }
                }
                item {
                    TournamentModeRow(
                        deps = dependencies,
                        locale = languageCode,
                        tournamentsState = dependencies.clubInternalTournamentsManager.state.collectAsState(),
                    )
                }
                item {
                    Text(
                        text = filterLabel,
                        style = MaterialTheme.typography.subtitle1,
                        fontWeight = FontWeight.Medium,
                    )
                }
                // An error is shown above the list, and a list that is already loaded still stays
                // visible.
                tournamentState.error?.let { msg -> item { errorMessage(msg) } }
                // The spinner shows only when nothing is loaded yet. A reload over an existing
                // list keeps showing the old list.
                if (tournamentState.isLoadingList && allTournamentsSorted.isEmpty()) {
                    item { CircularProgressIndicator() }
                } else if (allTournamentsSorted.isEmpty()) {
                    // Reached only when the list is empty and not loading.
                    item { emptyStateMessage(languageCode) }
                }
                // The search field, the count and the list appear only when at least one club
                // tournament exists.
                if (allTournamentsSorted.isNotEmpty()) {
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(
                                text = tr("tournaments.allTournamentsHeader", "Welche Turniere"),
                                style = MaterialTheme.typography.subtitle2,
                                fontWeight = FontWeight.Medium,
                            )
                            // Opens the stats dialog, which is composed near the top of this
                            // function.
                            TextButton(
                                modifier = Modifier.sizeIn(minHeight = TournamentsTouchMin),
                                onClick = { showStatsDialog.value = true },
                            ) {
                                Text(
                                    tr("tournaments.stats", "Stats"),
                                    style = MaterialTheme.typography.body2,
                                )
                            }
                        }
                    }
                    item {
                        OutlinedTextField(
                            value = searchQuery,
                            onValueChange = { searchQuery = it },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            label = {
                                Text(tr("tournaments.searchTournaments", "Turniere durchsuchen"))
                            },
                        )
                    }
                    item {
                        Text(
                            text = listCountLabel,
                            style = MaterialTheme.typography.caption,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    // Shown when tournaments exist but none match the search, so the items call
                    // below adds no cards.
                    if (filteredTournaments.isEmpty()) {
                        item { noMatchingTournaments(languageCode) }
                    }
                    // Tournament ids serve as lazy-list keys, so they must be unique within the
                    // list, because LazyColumn rejects duplicate keys.
                    items(filteredTournaments, key = { it.id }) { dto ->
                        InternalTournamentSummaryCard(
                            languageCode = languageCode,
                            t = dto,
                            touchTargetMin = TournamentsTouchMin,
                            onClick = {
                                mainRoute.value = TournamentsMainRoute.Editor(dto.id)
                            },
                        )
                    }
                }
                // While official data is loading, only the loading text shows. Once loaded, the
                    // workspace button shows even without official tournaments, so the first
                    // import can be made.
                    if (officialReadState.isLoading) {
                        item {
                            Text(
                                text = tr("common.loading", "Lade…"),
                                style = MaterialTheme.typography.body1,
                                fontWeight = FontWeight.Light,
                            )
                        }
                    } else {
                        item {
                            Divider()
                        }
                        item {
                            // Held inside this lazy item, so the menu's open state lives only as
                            // long as the item stays composed.
                            var participationExpanded by remember { mutableStateOf(false) }
                            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                TextButton(
                                    modifier = Modifier.sizeIn(minHeight = TournamentsTouchMin),
                                    onClick = { mainRoute.value = TournamentsMainRoute.OfficialWorkspace },
                                ) {
                                    Text(tr("tournaments.openOfficialWorkspace", "Amtlicher Arbeitsbereich öffnen"))
                                }
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                ) {
                                    TextButton(
                                        modifier = Modifier.sizeIn(minHeight = TournamentsTouchMin),
                                        onClick = { participationExpanded = true },
                                    ) {
                                        Text(
                                            tr("tournaments.enterPartnerParticipation", "Eigene Partie eintragen"),
                                        )
                                    }
                                    DropdownMenu(
                                        expanded = participationExpanded,
                                        onDismissRequest = { participationExpanded = false },
                                    ) {
                                        // With no participations, the menu holds a single message
                                        // item whose click only closes the menu.
                                        if (flatOfficialParticipations.isEmpty()) {
                                            DropdownMenuItem(
                                                onClick = { participationExpanded = false },
                                            ) {
                                                Text(
                                                    tr("tournaments.officialParticipationEmpty", "Keine eigenen Partien gefunden."),
                                                )
                                            }
                                        }
                                        // A null or blank bucket title is replaced by the
                                        // translated "(ohne Titel)" fallback.
                                        flatOfficialParticipations.forEach { row ->
                                            val title = row.tournamentTitle?.takeIf { it.isNotBlank() }
                                                ?: tr("tournaments.workspaceTournamentFallback", "(ohne Titel)")
                                            // Every row closes the menu and switches to the
                                            // workspace route, which carries no row data.
                                            DropdownMenuItem(
                                                onClick = {
                                                    participationExpanded = false
                                                    mainRoute.value = TournamentsMainRoute.OfficialWorkspace
                                                },
                                            ) {
                                                Text(text = title, fontWeight = FontWeight.Medium)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        }
        is TournamentsMainRoute.Editor -> {
            // Editor carries only the tournament id. The editor's onEdit callback brings the tab
            // back to Browse.
            val tourId = route.tournamentId
            InternalTournamentEditorScreen(
                clubId = clubId,
                tournamentId = tourId,
                dependencies = dependencies,
                onEdit = {
                    mainRoute.value = TournamentsMainRoute.Browse
                },
            )
        }
        is TournamentsMainRoute.CreateStandard -> {
            // True only when the current display filter is External. Mini and Internal both give
            // false.
            val filterExtRemember = tournamentState.filter == ClubTournamentDisplayFilter.External
            // Keeps one reference to the local tr function per language code, so the create screen
            // gets the same lambda across recompositions until the language changes.
            val handleTr = remember(languageCode) { ::tr }
            TournamentCreateStandardScreen(
                clubId = clubId,
                externalFilter = filterExtRemember,
                dependencies = dependencies,
                tr = handleTr,
                onCreate = { mainRoute.value = TournamentsMainRoute.Browse },
                onSaved = { tid ->
                    mainRoute.value = TournamentsMainRoute.Editor(tid)
                },
            )
        }
        is TournamentsMainRoute.CreateMini -> {
            val handleTr = remember(languageCode) { ::tr }
            TournamentCreateMiniScreen(
                clubId = clubId,
                dependencies = dependencies,
                tr = handleTr,
                onCreate = { mainRoute.value = TournamentsMainRoute.Browse },
                onSaved = { tid ->
                    mainRoute.value = TournamentsMainRoute.Editor(tid)
                },
            )
        }
        is TournamentsMainRoute.OfficialWorkspace -> {
            // Write access is checked separately from read access and only decides what the
            // workspace allows. Read access was already required above.
            val canOfficialWrite = permissions != null && canWriteTournaments(permissions)
            val handleTr = remember(languageCode) { ::tr }
            OfficialTournamentsWorkspaceScreen(
                clubId = clubId,
                canOfficialWrite = canOfficialWrite,
                dependencies = dependencies,
                tr = handleTr,
                onCreate = { mainRoute.value = TournamentsMainRoute.Browse },
            )
        }
    }
}

/** Routes of the tournaments tab. */
sealed class TournamentsMainRoute {
    /**
     * Start route of the tab. Returning to it makes the list-load effect reload the club
     * tournaments.
     */
    object Browse : TournamentsMainRoute()
    /**
     * A data class, so two Editor routes with the same id are equal. The id is the one handed to
     * InternalTournamentEditorScreen.
     */
    data class Editor(val tournamentId: Int) : TournamentsMainRoute()
    /**
     * Route for TournamentCreateStandardScreen, which is told whether the External filter is
     * active.
     */
    object CreateStandard : TournamentsMainRoute()
    /**
     * Route for TournamentCreateMiniScreen, which gets no filter flag.
     */
    object CreateMini : TournamentsMainRoute()
    /**
     * Reached from the workspace button and from every entry of the participation dropdown.
     */
    object OfficialWorkspace : TournamentsMainRoute()
}

/** One entry of the participation summary, carrying its bucket's tournament id and title. */
data class ParticipationFlatRow(
    val tournamentId: Int?,
    val tournamentTitle: String?,
    val entry: OfficialParticipationEntryDto,
)

/** Card of one club tournament in the Browse list: name (or location), date and kind. */
@Composable
fun InternalTournamentSummaryCard(
    languageCode: String,
    t: InternalTournamentSummaryDto,
    touchTargetMin: Dp,
    onClick: () -> Unit,
) {
    /**
     * Also used as the Surface shape, so the elevation shadow follows the rounded corners.
     */
    val shape = RoundedCornerShape(14.dp)
    /**
     * The whole card is one click target, at least touchTargetMin tall.
     */
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .sizeIn(minHeight = touchTargetMin)
            .clickable(onClick = onClick),
        shape = shape,
        elevation = 1.dp,
    ) {
        Column(Modifier.padding(12.dp)) {
            // A blank or null name falls back to the location, and to an empty line if that is
            // null too.
            Text(
                t.name?.takeIf { it.isNotBlank() } ?: t.location.orEmpty(),
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                t.date?.takeIf { it.isNotBlank() } ?: translate(languageCode, "tournaments.unknownDate", "Datum unbekannt"),
                style = MaterialTheme.typography.caption,
            )
            // The year line appears only for tournaments with a mini championship year, as the
            // translated "Mini" label followed by that year.
            t.miniChampionshipYear?.let {
                Text("${translate(languageCode, "tournaments.miniChampionships", "Mini")} $it", style = MaterialTheme.typography.caption)
            }
        }
    }
}
