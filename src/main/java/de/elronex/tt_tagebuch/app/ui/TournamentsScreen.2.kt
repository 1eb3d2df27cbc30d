/*
 * Builds the tournaments hub as rows of a Compose lazy list, with small helpers that read and
 * write MutableState values and look up texts by language and key. addTournamentsItems emits items
 * in the order it calls them: title and hint, a workspace button, the club header pieces, then the
 * club list, the official list and the participation list. Each list has its own loading, error
 * and empty branches. The route state is shared with the caller, and the workspace button and each
 * club card write a new TournamentsMainRoute into it. Loading flags, errors and lists are read
 * from clubState and officialState while the items are built.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentSummaryDto
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import de.elronex.tt_tagebuch.shared.state.ClubInternalTournamentsState

/**
 * Passes the language, the key and a German fallback text straight to MobileStrings.get and
 * returns its result.
 */
internal fun tournamentsText(
    lang: String,
    key: String,
    fallback: String,
): String = MobileStrings.get(lang, key, fallback)

private fun newSearchState(): MutableState<String> = mutableStateOf("")

private fun searchTextOf(state: MutableState<String>): String = state.value

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun flagOf(state: MutableState<Boolean>): Boolean = state.value

private fun routeOf(state: MutableState<TournamentsMainRoute>): TournamentsMainRoute = state.value

/**
 * Resets a flag by writing false through setFlag, so setting and clearing change the state the
 * same way.
 */
private fun clearFlag(state: MutableState<Boolean>) {
    setFlag(state, false)
}

// Adds the club, official and participation sections to the tournaments list.
internal fun LazyListScope.addTournamentsItems(
    internalTournaments: List<InternalTournamentSummaryDto>,
    participations: List<InternalTournamentSummaryDto>,
    flatRows: List<ParticipationFlatRow>,
    lang: String,
    route: MutableState<TournamentsMainRoute>,
    dependencies: AppDependencies,
    clubState: State<ClubInternalTournamentsState>,
    newInternalTitle: String,
    newInternalDescription: MutableState<String>,
    createBusy: MutableState<Boolean>,
    newInternalHint: String,
    officialState: State<OfficialTournamentsReadState>,
) {
    item {
        Text(
            tournamentsText(lang, "navigation.clubTournaments", "Turniere"),
            style = MaterialTheme.typography.h5,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            tournamentsText(
                lang,
                "mobile.tournamentsHubHint",
                "Vereins-Turniere, importierte Meldelisten und Teilnahmen – hier in der App."
            ),
            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp),
            style = MaterialTheme.typography.caption,
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.72f),
        )
    }
    item {
        // Assigning route.value changes state that the caller holds, so the caller is what reacts
        // to the move to the official workspace.
        OutlinedButton(
            onClick = { route.value = TournamentsMainRoute.OfficialWorkspace },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(tournamentsText(lang, "officialTournaments.openWorkspace", "Offizielle Turniere & Teilnahmen …"))
        }
    }
    item { clubSectionHeader(dependencies, lang, clubState) }
    item { clubSectionContent(newInternalTitle, clubState, newInternalDescription, lang) }
    item { clubSectionFooter(createBusy, newInternalHint, lang) }
    item { officialSectionHeader(clubState, route, lang) }
    // While the club list loads, only a spinner is added, and the error, cards and empty message
    // are skipped until isLoadingList is false.
    if (clubState.value.isLoadingList) {
        item { CircularProgressIndicator() }
    } else {
        // The error item is added before the cards or the empty message, not instead of them, so a
        // list can still appear below its error.
        clubState.value.error?.let { err -> item { internalErrorItem(err) } }
        // The club section renders internalTournaments as cards, or its empty message when there
        // are none.
        if (internalTournaments.isEmpty()) {
            item { noInternalTournamentsItem(lang) }
        } else {
            itemsIndexed(
                internalTournaments,
                key = { i, t -> internalTournamentKey(i, t) },
            ) { _, t ->
                InternalTournamentEntryCard(
                    t = t,
                    lang = lang,
                    onClick = { route.value = TournamentsMainRoute.InternalDetail(t.id) },
                )
            }
        }
    }
    item { internalSectionFooter(lang) }
    // This mirrors the club branch: a spinner replaces the error, cards and empty message while
    // official tournaments load.
    if (officialState.value.isLoading) {
        item { CircularProgressIndicator() }
    } else {
        officialState.value.error?.let { err -> item { officialErrorItem(err) } }
        if (officialState.value.tournaments.isEmpty()) {
            item { noOfficialTournamentsItem(lang) }
        } else {
            val tournaments = officialState.value.tournaments
            itemsIndexed(
                tournaments,
                key = { i, ot -> officialTournamentKey(i, ot) },
            ) { _, ot ->
                OfficialTournamentCard(tournament = ot)
            }
        }
    }
    item { participationsHeader(lang) }
    // The empty message waits for official loading to finish. While it loads and flatRows is
    // empty, itemsIndexed adds zero rows, so only the participation header and footer show.
    if (flatRows.isEmpty() && !officialState.value.isLoading) {
        item { noParticipationItem(lang) }
    } else {
        itemsIndexed(
            flatRows,
            key = { i, row -> participationKey(i, row) },
        ) { _, row ->
            ParticipationCard(row = row)
        }
    }
    item { participationsFooter(lang) }
}
