/*
 * Compose pieces for the internal tournament editor: a retry label, a tab row bound to a shared
 * index state, and a centered placeholder shown while no placements exist. Texts come from
 * translate functions that take a key plus a German fallback.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Declared on RowScope, so it can only be called inside a Row-based slot such as a button's
 * content; tr receives the language, the key and the fallback.
 */
@Composable
private fun RowScope.retryLabel(language: String, tr: (String, String, String) -> String) =
    Text(tr(language, "mobile.retry", "Erneut versuchen"))

@Composable
private fun tabs(
    modes: List<String>,
    tabIdx: MutableIntState,
) {
    // A tab counts as selected when its index equals tabIdx, and clicking writes that index back,
    // so readers of tabIdx switch content; an empty modes list draws nothing.
    modes.forEachIndexed { i, label ->
        Tab(
            selected = tabIdx.intValue == i,
            onClick = { tabIdx.intValue = i },
            text = { Text(label, maxLines = 1) },
        )
    }
}

@Composable
internal fun TournamentEditorPlacementsTab(translate: (String, String) -> String) {
    // Fills the available area and centers both lines horizontally and vertically.
    Column(
        Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            translate("tournaments.placementsPendingTitle", "Platzierungen noch nicht verfügbar"),
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            translate("tournaments.noPlacementsYet", "Noch keine Platzierungen vorhanden."),
        )
    }
}
