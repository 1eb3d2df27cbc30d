/*
 * Shows the club's tournament tab from two state flows held by AppDependencies. The internal
 * tournaments state picks one of three views: a spinner, an error with a retry button, or the
 * ready content. Inside the ready content, a remembered route switches between the list and two
 * creation screens. Both creation screens refresh the data and return to the list once a
 * tournament is created. The list view also shows the separately loaded official TTR data, and it
 * shares one refresh callback and the touch-size constant with the helper composables below.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentSummaryDto
import de.elronex.tt_tagebuch.shared.api.models.OfficialParticipationEntryDto
import de.elronex.tt_tagebuch.shared.state.ClubInternalTournamentsState
import de.elronex.tt_tagebuch.shared.state.OfficialTournamentsReadState

/**
 * Smallest height for buttons and tappable cards. It is applied through heightIn, so those
 * elements can grow past 48dp but never shrink below it.
 */
private val TournamentsTouchMin = 48.dp

/**
 * Chooses which sub-view the ready branch draws. It is kept with plain remember, so it is not
 * saved across configuration changes or process death.
 */
private enum class TournamentsMainRoute {
    List,
    CreateMini,
    CreateStandard,
}

/**
 * Reads both flows and branches on the internal state first, so the official data only appears
 * once the internal tournaments are Ready.
 */
@Composable
fun TournamentsScreen(
    dependencies: AppDependencies,
) {
    // collectAsState subscribes to the flow, and every new emitted value recomposes this function
    // with the latest state.
    val tournamentsState by dependencies.clubInternalTournamentsState.collectAsState()
    val officialReadState by dependencies.officialTournamentsReadState.collectAsState()
    // One lambda serves the error retry button, the "Neu laden" button and both onCreated
    // callbacks, so every path reloads the data the same way.
    val onRefreshTournaments: () -> Unit = { dependencies.refreshInternalTournaments() }

    // Binding the state to st lets the Error and Ready branches smart-cast it and read message,
    // clubMembers and the other fields.
    when (val st = tournamentsState) {
        // Idle and Loading are handled together, so the spinner also covers the moment before the
        // first load starts.
        ClubInternalTournamentsState.Idle,
        ClubInternalTournamentsState.Loading -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(12.dp))
                    Text("Turniere werden geladen …", style = MaterialTheme.typography.body2)
                }
            }
        }

        is ClubInternalTournamentsState.Error -> {
            // The scroll keeps a long error message and the retry button reachable on small
            // screens, while Center still centres short content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = st.message,
                    color = MaterialTheme.colors.error,
                    style = MaterialTheme.typography.body2,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedButton(
                    onClick = onRefreshTournaments,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = TournamentsTouchMin),
                ) { Text("Erneut versuchen") }
            }
        }

        is ClubInternalTournamentsState.Ready -> {
            // These remember calls sit inside the Ready branch. If the state leaves Ready and
            // later returns, the route resets to List and the selection resets to null.
            var route by remember { mutableStateOf(TournamentsMainRoute.List) }
            // Clicking a card only sets this value to highlight that card; nothing else reads it.
            var selectedTournamentId by remember { mutableStateOf<Int?>(null) }
            // Shared by the back action and the success path of both creation screens.
            val onBackToList = { route = TournamentsMainRoute.List }

            when (route) {
                TournamentsMainRoute.CreateMini -> {
                    // On success the refresh runs first, then the route switches back to List, so
                    // the list is drawn while the reload is under way.
                    CreateMiniTournamentScreen(
                        legacySpritzerTypes = st.legacySpritzerTypes,
                        clubMembers = st.clubMembers,
                        onBack = onBackToList,
                        onCreated = {
                            onRefreshTournaments()
                            onBackToList()
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                // Receives the internal tournament types, while the mini screen receives the
                // legacy spritzer types; both receive the same club members.
                TournamentsMainRoute.CreateStandard -> {
                    CreateStandardTournamentScreen(
                        tournamentTypes = st.internalTournamentTypes,
                        clubMembers = st.clubMembers,
                        onBack = onBackToList,
                        onCreated = {
                            onRefreshTournaments()
                            onBackToList()
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                TournamentsMainRoute.List -> {
                    // The items appear in a fixed order: the reload button, the creation card, the
                    // internal heading, the tournaments or an empty note, a divider, the official
                    // heading and the official block.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        item {
                            Button(
                                onClick = onRefreshTournaments,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = TournamentsTouchMin),
                            ) {
                                Text("Neu laden")
                            }
                        }

                        item {
                            Card(modifier = Modifier.fillMaxWidth()) {
                                Column(Modifier.padding(16.dp)) {
                                    Text(
                                        text = "Interne Turniere neu anlegen",
                                        style = MaterialTheme.typography.subtitle1,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                    Spacer(Modifier.height(8.dp))
                                    // Changing the route replaces the whole LazyColumn with the
                                    // creation screen on the next recomposition.
                                    Button(
                                        onClick = { route = TournamentsMainRoute.CreateMini },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .heightIn(min = TournamentsTouchMin),
                                    ) {
                                        Text("Mini-Turnier (Spritzer / Legacy)")
                                    }
                                    Spacer(Modifier.height(8.dp))
                                    OutlinedButton(
                                        onClick = { route = TournamentsMainRoute.CreateStandard },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .heightIn(min = TournamentsTouchMin),
                                    ) {
                                        Text("Standard-Turnier (wie Web-Modal)")
                                    }
                                }
                            }
                        }

                        item {
                            Text(
                                text = "Vorhandene interne Turniere",
                                style = MaterialTheme.typography.subtitle1,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }

                        // An empty list gets a single text item instead of cards, so the heading
                        // never stands alone.
                        if (st.internalTournaments.isEmpty()) {
                            item {
                                Text(
                                    "Noch keine internen Turniere in der API-Antwort.",
                                    style = MaterialTheme.typography.body2,
                                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                                )
                            }
                        } else {
                            // Keys must be unique within a LazyColumn. A tournament with an id
                            // uses that Int as its key, and one without an id falls back to an
                            // index string. For ids [7, null] the keys are 7 and "index-1". The
                            // raw gameMode is mapped to a label: "mini" becomes "Mini", "standard"
                            // becomes "Standard", any other value is shown unchanged, and null
                            // becomes a dash.
                            itemsIndexed(
                                items = st.internalTournaments,
                                key = { index, it -> it.id ?: "index-$index" },
                            ) { _, dto ->
                                val mode = when (dto.gameMode) {
                                    "mini" -> "Mini"
                                    "standard" -> "Standard"
                                    else -> dto.gameMode ?: "—"
                                }
                                // The subtitle joins the mode label and the status. For example,
                                // gameMode "standard" with status "x" gives "Standard · x", and a
                                // null status leaves the text after the separator empty.
                                InternalTournamentListCard(
                                    dto = dto,
                                    selected = dto.id == selectedTournamentId,
                                    subtitle = "$mode · ${dto.status ?: ""}",
                                    onClick = { selectedTournamentId = dto.id },
                                )
                            }
                        }

                        item { Divider(Modifier.padding(vertical = 8.dp)) }

                        item {
                            Text(
                                text = "Offizielle Turnierdaten (TTR)",
                                style = MaterialTheme.typography.subtitle1,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }

                        // The official state is collected on its own, so it can still be loading
                        // or failed while the internal list is Ready. Each case adds its own items
                        // to the same LazyColumn.
                        when (val off = officialReadState) {
                            OfficialTournamentsReadState.Idle,
                            OfficialTournamentsReadState.Loading,
                                -> {
                                // The spinner takes a single list item, so the rest of the list
                                // above stays usable while the official data loads.
                                item {
                                    CircularProgressIndicator(
                                        modifier = Modifier
                                            .padding(8.dp)
                                            .heightIn(min = 36.dp),
                                    )
                                }
                            }

                            is OfficialTournamentsReadState.Error -> {
                                item {
                                    Text(
                                        text = off.message,
                                        color = MaterialTheme.colors.error,
                                        style = MaterialTheme.typography.body2,
                                    )
                                }
                            }

                            is OfficialTournamentsReadState.Ready -> {
                                // The whole official summary sits in one item and one Card, so all
                                // of its rows are composed at once rather than lazily.
                                val read = off.read
                                item {
                                    Card(modifier = Modifier.fillMaxWidth()) {
                                        Column(Modifier.padding(12.dp)) {
                                            Text(
                                                "Turniere: ${read.tournaments.size}",
                                                style = MaterialTheme.typography.subtitle2,
                                                fontWeight = FontWeight.Medium,
                                            )
                                            // With no official tournaments, the count line
                                            // "Turniere: 0" is followed by this explanatory note.
                                            if (read.tournaments.isEmpty()) {
                                                Spacer(Modifier.height(6.dp))
                                                Text(
                                                    "Keine offiziellen Turniere für diesen Verein in der API.",
                                                    style = MaterialTheme.typography.caption,
                                                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                                                )
                                            }
                                            // Each tournament gets a bullet line. A null name
                                            // falls back to the id, and a null id falls back to
                                            // "?", which gives "Turnier #?".
                                            read.tournaments.forEach { t ->
                                                Text(
                                                    text = "· ${t.name ?: "Turnier #${t.id ?: "?"}"}",
                                                    style = MaterialTheme.typography.caption,
                                                )
                                            }
                                            Spacer(Modifier.height(10.dp))
                                            Text(
                                                "Meldungen (Auszug): ${read.entries.items.size}",
                                                style = MaterialTheme.typography.subtitle2,
                                                fontWeight = FontWeight.Medium,
                                            )
                                            if (read.entries.items.isEmpty()) {
                                                Text(
                                                    "Keine TTR-Meldungen in der API-Antwort.",
                                                    style = MaterialTheme.typography.caption,
                                                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                                                )
                                            } else {
                                                // At most 25 entries are drawn, which keeps this
                                                // single non-lazy item bounded. With 30 entries, 25
                                                // rows are drawn and the text below reads "… und 5
                                                // weitere".
                                                read.entries.items.take(25).forEach { e ->
                                                    ParticipationRow(
                                                        tournamentTitle = null,
                                                        entry = e,
                                                    )
                                                }
                                                if (read.entries.items.size > 25) {
                                                    Text(
                                                        "… und ${read.entries.items.size - 25} weitere",
                                                        style = MaterialTheme.typography.caption,
                                                    )
                                                }
                                            }
                                            Spacer(Modifier.height(10.dp))
                                            // This caption comes from the internal state st, not
                                            // from the official read, yet it only appears when the
                                            // official data is Ready.
                                            Text(
                                                text = st.eventsEndpointNose,
                                                style = MaterialTheme.typography.caption,
                                                color = MaterialTheme.colors.onSurface.copy(alpha = 0.65f),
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
    }
}

/**
 * The opt-in is needed because the Material Card overload that takes onClick is marked
 * experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun InternalTournamentListCard(
    dto: InternalTournamentSummaryDto,
    selected: Boolean,
    subtitle: String,
    onClick: () -> Unit,
) {
    // Only the selected card gets a 2dp border in the primary colour; every other card keeps the
    // default outline.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        border = if (selected) BorderStroke(2.dp, MaterialTheme.colors.primary) else null,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(min = TournamentsTouchMin)
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            // A missing name falls back to the tournament id, so every card still has a title
            // line.
            Text(
                text = dto.name ?: "Turnier #${dto.id}",
                style = MaterialTheme.typography.subtitle1,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.caption,
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.72f),
            )
        }
    }
}

/**
 * Draws one TTR participation entry as two text lines followed by a divider. The call in this
 * screen passes null for tournamentTitle, so the first line shows only the member name.
 */
@Composable
private fun ParticipationRow(
    tournamentTitle: String?,
    entry: OfficialParticipationEntryDto,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
    ) {
        // listOfNotNull drops null values, but a blank member name is kept here, unlike on the
        // second line. With only a member name there is no separator.
        Text(
            text = listOfNotNull(entry.memberName, tournamentTitle).joinToString(" · "),
            style = MaterialTheme.typography.body2,
            fontWeight = FontWeight.Medium,
        )
        // Blank parts are dropped so no empty separators appear
        Text(
            text = listOfNotNull(
                entry.competitionName,
                entry.date,
                entry.placement?.let { "Pl. $it" },
            ).filter { it.isNotBlank() }.joinToString(" · "),
            style = MaterialTheme.typography.caption,
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
        )
    }
    // The divider follows every row, including the last one, so the block under the rows always
    // starts below a line.
    Divider()
}
