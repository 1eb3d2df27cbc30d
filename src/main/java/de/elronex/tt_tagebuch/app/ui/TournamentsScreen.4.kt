/*
 * Builds the pieces of the tournaments list that sit inside a lazy list: a name label, a create
 * button that depends on the active filter, messages for errors, an empty view and a search with
 * no match, and a header for imported official tournaments. Every visible string goes through tr,
 * which looks up a translation key for the given language and falls back to a German default. The
 * create buttons change screens only by writing a new TournamentsMainRoute into the shared
 * MutableState passed in by the caller, which is expected to observe it.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import de.elronex.tt_tagebuch.shared.state.ClubInternalTournamentsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentSummaryDto
import de.elronex.tt_tagebuch.shared.state.ClubTournamentDisplayFilter

@Composable
private fun tournamentNameLabel(lang: String) {
    Text(tr(lang, "tournaments.tournamentName", "Turniername"))
}

/**
 * Shows exactly one button: a mini championship button when the filter is Mini, otherwise a
 * standard new tournament button.
 */
@Composable
private fun LazyItemScope.createButtonsRow(
    state: androidx.compose.runtime.State<ClubInternalTournamentsState>,
    routeState: androidx.compose.runtime.MutableState<TournamentsMainRoute>,
    lang: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Reading the State's value during composition makes the row recompose when the filter
        // changes, so the button swaps without extra wiring.
        if (currentState(state).filter == ClubTournamentDisplayFilter.Mini) {
            OutlinedButton(onClick = { setRoute(routeState, TournamentsMainRoute.CreateMini) }) {
                // Appends " +" to the translated label, for example "Minimeisterschaft +" when no
                // translation is found.
                Text("${tr(lang, "tournaments.miniChampionships", "Minimeisterschaft")} +")
            }
        } else {
            OutlinedButton(onClick = { setRoute(routeState, TournamentsMainRoute.CreateStandard) }) {
                Text(tr(lang, "tournaments.newTournament", "Neues Turnier"))
            }
        }
    }
}

@Composable
internal fun LazyItemScope.errorMessage(message: String) {
    // Shows the given message as is, without translation, in the theme's error color.
    Text(message, color = MaterialTheme.colors.error)
}

@Composable
internal fun LazyItemScope.emptyStateMessage(lang: String) {
    val message = tr(lang, "mobile.noClubTournaments", "Keine Turniere in dieser Ansicht.")
    Text(message, modifier = Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.body2)
}

@Composable
internal fun LazyItemScope.noMatchingTournaments(lang: String) {
    Column(modifier = Modifier.padding(vertical = 12.dp)) {
        Text(
            text = tr(lang, "tournaments.noMatchingTournamentsTitle", "Keine passenden Turniere"),
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = tr(lang, "tournaments.adjustTournamentSearch", "Suchbegriff anpassen."),
            style = MaterialTheme.typography.body2,
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

// Stable list key for a tournament row, derived from its id.
private fun tournamentKey(index: Int, t: InternalTournamentSummaryDto): Any = t.id.toString()

@Composable
private fun LazyItemScope.officialTournamentsHeader(lang: String) {
    // The 16 dp spacer separates this header from the rows above it.
    Spacer(Modifier.height(16.dp))
    Text(
        tr(lang, "officialTournaments.savedEvents", "Offizielle Turniere (Import)"),
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * The third argument is the German text used when the key has no entry for lang.
 */
private fun tr(lang: String, key: String, fallback: String): String = MobileStrings.get(lang, key, fallback)

private fun currentState(state: State<ClubInternalTournamentsState>): ClubInternalTournamentsState = state.value

/**
 * Assigning value triggers recomposition in every reader of the route state.
 */
private fun setRoute(route: MutableState<TournamentsMainRoute>, value: TournamentsMainRoute) {
    route.value = value
}
