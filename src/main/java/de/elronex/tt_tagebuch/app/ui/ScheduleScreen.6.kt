package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

@Composable
private fun LazyItemScope.scheduleGamesHeader(tr: (String, String) -> String) {
    Text(
        text = tr("schedule.games", "Spiele"),
        style = MaterialTheme.typography.subtitle1,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 12.dp),
    )
}

@Composable
private fun LazyItemScope.scheduleNoGamesText(tr: (String, String) -> String) {
    Text(
        text = tr("schedule.noGames", "Keine Spiele"),
        modifier = Modifier.padding(top = 8.dp),
    )
}

@Composable
private fun scheduleLeagueTable(
    tr: (String, String) -> String,
    state: State<ScheduleState>,
) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Keep 28.dp and 40.dp equal to the widths in the data rows, or the header no longer
            // lines up with its columns.
            Text(
                text = "#",
                modifier = Modifier.widthIn(min = 28.dp),
                fontWeight = FontWeight.Bold,
            )
            // The team column takes all width left over after the fixed position and points
            // columns.
            Text(
                text = tr("schedule.team", "Team"),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = tr("schedule.points", "Pkt"),
                modifier = Modifier.widthIn(min = 40.dp),
                fontWeight = FontWeight.Bold,
            )
        }
        Divider()
        // Positions come from list order, not from the row data, so leagueTable must already be in
        // ranking order; an empty table shows only the header and divider.
        state.value.leagueTable.forEachIndexed { i, row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Table position is 1-based.
                Text(
                    text = "${i + 1}",
                    modifier = Modifier.widthIn(min = 28.dp),
                )
                // Long names wrap to at most two lines, so rows can differ in height.
                Text(
                    text = row.teamName,
                    modifier = Modifier.weight(1f),
                    maxLines = 2,
                )
                Text(
                    text = row.tablePoints,
                    modifier = Modifier.widthIn(min = 40.dp),
                )
            }
        }
    }
}

// Key for the match items of the lazy list.
private fun ScheduleMatchDto.matchKey(): Any? = id

@Composable
private fun ScheduleMatchDto.matchTitle() {
    // A missing team shows as "?", so the title always has two sides, e.g. "A : ?".
    val home = homeTeam?.name ?: "?"
    val guest = guestTeam?.name ?: "?"
    Text("$home : $guest")
}

private fun MutableState<ScheduleMatchDto?>.clearSelection() {
    value = null
}
