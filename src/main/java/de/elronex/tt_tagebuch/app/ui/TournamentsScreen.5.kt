/*
 * Renders the fixed rows of the tournaments list and routes clicks from it. Each text row looks up
 * its string with tr, by language and key, with a German fallback text. The key builders turn a
 * row index and item into a LazyColumn key. Each handler writes the new route into the shared
 * mainRoute state through setRoute. Some handlers then start loadOfficialDetail on
 * dependencies.applicationScope, so the screen switches at once and the detail arrives later.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.OfficialTournamentListRowDto
import kotlinx.coroutines.launch

// List item content for errors, notices, participations and the footer, the item key builders,
// and the click handlers that switch the main route and start coroutines.

@Composable
private fun LazyItemScope.errorItem(message: String) {
    Text(text = message, color = MaterialTheme.colors.error)
}

@Composable
private fun LazyItemScope.noEventsItem(language: String) {
    Text(
        text = tr(language, "officialTournaments.noEvents", "Keine importierten Turniere."),
        style = MaterialTheme.typography.body2,
    )
}

/**
 * The key joins the item id and its index, so id 7 at index 2 gives "7-2" and two rows with the
 * same id still get different keys.
 */
private fun tournamentKey(idx: Int, item: OfficialTournamentListRowDto): Any = "${item.id}-$idx"

@Composable
private fun LazyItemScope.participationsHeaderItem(language: String) {
    Spacer(Modifier.height(12.dp))
    Text(
        text = tr(language, "officialTournaments.participations", "Teilnahmen (übersicht)"),
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
private fun LazyItemScope.noParticipationsItem(language: String) {
    Text(
        text = tr(language, "mobile.noOfficialParticipations", "Keine erfassten Teilnahmen."),
        style = MaterialTheme.typography.body2,
    )
}

/**
 * Only the index goes into the key and row is ignored, so a key names a position: index 3 always
 * gives "participation-3", whatever row sits there.
 */
private fun participationKey(idx: Int, row: ParticipationFlatRow): Any = "participation-$idx"

@Composable
private fun LazyItemScope.footerItem(language: String) {
    // The 20dp gap sets the footer apart from the last list row.
    Spacer(Modifier.height(20.dp))
    Text(
        text = tr(
            language,
            "mobile.tournamentsWebHintFooter",
            "Offizielle Meldelisten und Teilnahmen unten; Vereins-Turniere oben in der App bearbeitbar.",
        ),
        style = MaterialTheme.typography.caption,
        color = MaterialTheme.colors.onSurface.copy(alpha = 0.62f),
    )
}

private fun onBrowseClick(
    dependencies: AppDependencies,
    mainRoute: MutableState<TournamentsMainRoute>,
    id: Int,
) {
    // The route changes before the coroutine starts, so Browse shows right away and does not wait
    // for the load.
    setRoute(mainRoute, TournamentsMainRoute.Browse)
    dependencies.applicationScope.launch {
        loadOfficialDetail(
            dependencies = dependencies,
            eventId = id,
        )
    }
}

private fun onBrowseSelected(
    mainRoute: MutableState<TournamentsMainRoute>,
) {
    // This sets only the route and loads nothing, the same as onBrowseDismissed.
    setRoute(mainRoute, TournamentsMainRoute.Browse)
}

private fun onBrowseDismissed(
    mainRoute: MutableState<TournamentsMainRoute>,
) {
    setRoute(mainRoute, TournamentsMainRoute.Browse)
}

private fun onEditorClick(
    dependencies: AppDependencies,
    mainRoute: MutableState<TournamentsMainRoute>,
    id: Int,
    eventId: Int,
) {
    // Editor takes eventId, while the detail load uses id, and the two parameters are passed
    // separately.
    setRoute(mainRoute, TournamentsMainRoute.Editor(eventId))
    dependencies.applicationScope.launch {
        loadOfficialDetail(
            dependencies = dependencies,
            eventId = id,
        )
    }
}

private fun onEditorSelected(
    dependencies: AppDependencies,
    mainRoute: MutableState<TournamentsMainRoute>,
    id: Int,
    eventId: Int,
) {
    // This has the same body as onEditorClick: the route change comes first, then the load in the
    // background.
    setRoute(mainRoute, TournamentsMainRoute.Editor(eventId))
    dependencies.applicationScope.launch {
        loadOfficialDetail(
            dependencies = dependencies,
            eventId = id,
        )
    }
}

private fun onRefreshBrowse(
    dependencies: AppDependencies,
    mainRoute: MutableState<TournamentsMainRoute>,
    id: Int,
) {
    // Refreshing repeats the steps of onBrowseClick, so it loads the detail for id again.
    setRoute(mainRoute, TournamentsMainRoute.Browse)
    dependencies.applicationScope.launch {
        loadOfficialDetail(
            dependencies = dependencies,
            eventId = id,
        )
    }
}
