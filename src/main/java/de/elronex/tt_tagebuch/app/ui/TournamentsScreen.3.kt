/*
 * Builds parts of the tournaments list: a horizontally scrolling row of three pill buttons that
 * switch the display filter, a row with a text and a statistics button, and a single-line name
 * field with a caption. The pill highlight is read from the passed tournaments State, so it moves
 * only after the manager's setFilter updates that state and the UI recomposes. The stats and name
 * composables write into MutableState holders that the caller supplies, and the caller decides
 * what opening stats or changing the name does. Every label goes through tr, which has a German
 * fallback text.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.state.ClubInternalTournamentsState
import de.elronex.tt_tagebuch.shared.state.ClubTournamentDisplayFilter

// Tournament mode row (internal, open and mini filters), the internal tournament
// stats row and the tournament name field of the tournaments screen.
@Composable
internal fun LazyItemScope.TournamentModeRow(
    deps: AppDependencies,
    locale: String,
    tournamentsState: State<ClubInternalTournamentsState>,
) {
    // The row scrolls sideways so all three pills stay reachable when the translated labels are
    // wider than the screen. Each label is a symbol prefix followed by translated text.
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A pill is highlighted only when the state's filter equals its own enum value. Clicking
        // only asks the manager to change the filter, and the highlight follows from the updated
        // state.
        TournamentModePill(
            label = "\uD83C\uDFC6 " + tr(locale, "tournaments.internalTournaments", "Interne Turniere"),
            selected = tournamentsState.value.filter == ClubTournamentDisplayFilter.Internal,
            onClick = { deps.clubInternalTournamentsManager.setFilter(ClubTournamentDisplayFilter.Internal) },
        )
        TournamentModePill(
            label = "\uD83C\uDF10 " + tr(locale, "tournaments.openTournaments", "Offene Turniere"),
            selected = tournamentsState.value.filter == ClubTournamentDisplayFilter.External,
            onClick = { deps.clubInternalTournamentsManager.setFilter(ClubTournamentDisplayFilter.External) },
        )
        TournamentModePill(
            label = "\uD83C\uDFC5 " + tr(locale, "tournaments.miniChampionships", "Minimeisterschaften"),
            selected = tournamentsState.value.filter == ClubTournamentDisplayFilter.Mini,
            onClick = { deps.clubInternalTournamentsManager.setFilter(ClubTournamentDisplayFilter.Mini) },
        )
    }
}

@Composable
private fun LazyItemScope.TournamentStatsRow(
    locale: String,
    tournamentsState: State<ClubInternalTournamentsState>,
    statsOpen: MutableState<Boolean>,
    translationLocale: String,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The locale argument is shown exactly as given, not translated. Its weight of 1f takes
        // the leftover width, which pushes the button to the right end.
        Text(
            locale,
            Modifier.weight(1f),
            style = MaterialTheme.typography.body2,
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.85f),
        )
        // The statistics button appears only under the Internal filter. A click sets statsOpen to
        // true, and resetting the flag is left to whoever reads it.
        if (tournamentsState.value.filter == ClubTournamentDisplayFilter.Internal) {
            TextButton(onClick = { statsOpen.value = true }) {
                Text(
                    "\uD83D\uDCCA " + tr(translationLocale, "tournaments.internalStatsOpenButton", "Turnierstatistik (Einzel)"),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.caption,
                )
            }
        }
    }
}

@Composable
private fun LazyItemScope.TournamentNameField(
    locale: String,
    nameText: MutableState<String>,
    translationLocale: String,
) {
    // The field is controlled: each keystroke is written to nameText and the shown value is read
    // back from it, so the caller's holder is the only source of the text.
    OutlinedTextField(
        value = nameText.value,
        onValueChange = { nameText.value = it },
        modifier = Modifier.fillMaxWidth(),
        readOnly = false,
        label = { Text(tr(translationLocale, "tournaments.tournamentName", "Turniername")) },
        placeholder = { TournamentNamePlaceholder(translationLocale) },
        singleLine = true,
    )
    // This caption under the field shows the locale argument exactly as given.
    Text(
        text = locale,
        modifier = Modifier.padding(top = 4.dp),
        style = MaterialTheme.typography.caption,
        color = MaterialTheme.colors.onSurface.copy(alpha = 0.65f),
    )
}

/**
 * Returns whatever MobileStrings gives for the language and key, passing the German text as the
 * fallback.
 */
private fun tr(lang: String, key: String, fallback: String): String = MobileStrings.get(lang, key, fallback)

@Composable
private fun TournamentNamePlaceholder(lang: String) {
    Text(tr(lang, "tournaments.tournamentName", "Turniername"))
}

@Composable
private fun TournamentModePill(label: String, selected: Boolean, onClick: () -> Unit) {
    // A 999.dp corner radius is larger than half of any normal button height, so both ends of the
    // button become fully round.
    val shape = RoundedCornerShape(999.dp)
    // Clip comes before background so the fill is cut to the pill shape. Selected pills get a
    // tinted primary fill, a 2.dp primary border and bold text. Other pills get a surface fill, a
    // faint 1.dp border and medium-weight text.
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .heightIn(min = 40.dp)
            .clip(shape)
            .background(
                if (selected) MaterialTheme.colors.primary.copy(alpha = 0.14f)
                else MaterialTheme.colors.surface
            )
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) MaterialTheme.colors.primary
                else MaterialTheme.colors.onSurface.copy(alpha = 0.12f),
                shape = shape
            )
    ) {
        Text(label, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
    }
}
