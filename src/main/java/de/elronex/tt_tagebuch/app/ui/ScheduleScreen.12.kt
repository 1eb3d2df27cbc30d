/*
 * Renders the body of a scrollable dialog for entering friendly-match results. It shows the team
 * names and current score, an optional error, and then one card per result row with five set
 * fields and, while the match is unfinished, a submit button. The rows and the error live in
 * MutableState objects that the caller passes in. Edits therefore go through onSetValueChanged and
 * onRowClick, which receive those states plus the row index. friendlyRowState uses dto.winningSets
 * to decide which trailing set fields stay locked.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

// Content of the friendly-result dialog: match header, score, and one card per game with
// its set fields and an action button.
@Composable
private fun friendlyResultDialogContent(
    dto: ScheduleMatchDto,
    score: Pair<Int, Int>,
    error: MutableState<String?>,
    rows: MutableState<List<FriendlyResultRowDto>>,
    isFinished: Boolean,
    onSubmitRow: (FriendlyResultRowDto) -> Unit,
) {
    // Vertical scrolling keeps every row reachable when the cards exceed the dialog height.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // A missing team object shows "?" instead of failing on the null name.
        Text("${dto.homeTeam?.name ?: "?"} : ${dto.guestTeam?.name ?: "?"}")
        Text("Spielstand: ${score.first}:${score.second}", fontWeight = FontWeight.SemiBold)
        errorMessageOf(error)?.let { message ->
            Text(message, color = MaterialTheme.colors.error)
        }
        // The index is passed to both handlers so they can replace the matching entry in rows.
        friendlyResultRowsOf(rows).forEachIndexed { index, row ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                elevation = 1.dp,
            ) {
                Column(modifier = Modifier.padding(8.dp)) {
                    // Only the exact type "double" is labelled Doppel, and every other value shows
                    // Einzel; numbering is 1-based.
                    Text("${index + 1}. ${if (row.type == "double") "Doppel" else "Einzel"}", fontWeight = FontWeight.SemiBold)
                    Text("Heim: ${if (row.homeName.isBlank()) "-" else row.homeName}", style = MaterialTheme.typography.caption)
                    Text("Gast: ${if (row.guestName.isBlank()) "-" else row.guestName}", style = MaterialTheme.typography.caption)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The second value is the last enabled set index, or null to leave all
                        // five open. For example, a value of 2 disables the fields at indices 3
                        // and 4.
                        val rowState = friendlyRowState(row, dto.winningSets)
                        (0 until 5).forEach { setIndex ->
                            // Sets after the last relevant one stay disabled
                            val disabled = rowState.second != null && setIndex > rowState.second!!
                            // A sets list shorter than five shows blank fields for the missing
                            // positions.
                            OutlinedTextField(
                                value = row.sets.getOrNull(setIndex) ?: "",
                                onValueChange = { value ->
                                    onSetValueChanged(row, setIndex, rows, index, value)
                                },
                                modifier = Modifier.weight(1f),
                                enabled = !isFinished && !disabled,
                                label = @androidx.compose.runtime.Composable { setNumberLabel(setIndex) },
                                singleLine = true,
                            )
                        }
                    }
                    // A finished match hides the button, and the enabled check above also locks
                    // every field.
                    if (!isFinished) {
                        OutlinedButton(
                            onClick = { onRowClick(row, dto, onSubmitRow, error, rows, index, score) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // The label depends on the individual row.
                            resultButtonLabel(row)
                        }
                    }
                }
            }
        }
    }
}
