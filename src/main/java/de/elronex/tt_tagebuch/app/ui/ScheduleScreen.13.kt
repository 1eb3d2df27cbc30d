package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

// Writes one set value into the row at rowIndex, padding the set list to five entries first.
private fun updateRowSetValue(
    row: FriendlyResultRowDto,
    setIndex: Int,
    rowsState: MutableState<List<FriendlyResultRowDto>>,
    rowIndex: Int,
    value: String,
) {
    val sets = row.sets.toMutableList()
    // Pads the sets to five so that set indexes 0 to 4 are in range even for a shorter row; a
    // higher index would still throw.
    while (sets.size < 5) sets += ""
    sets[setIndex] = value
    // A new list is assigned rather than edited in place, so the state holds a changed value and
    // the screen redraws.
    val next = rowsState.value.toMutableList()
    next[rowIndex] = row.copy(sets = sets)
    rowsState.value = next
}

@Composable
private fun setNumberLabel(setIndex: Int) {
    // Set labels count from 1, so index 0 shows "1".
    Text((setIndex + 1).toString())
}

// Normalizes the row, stores it and saves an intermediate (not final) result with the recomputed score.
private fun saveFriendlyRow(
    row: FriendlyResultRowDto,
    match: ScheduleMatchDto,
    onSave: (FriendlyMatchSaveBody) -> Unit,
    errorState: MutableState<String?>,
    rowsState: MutableState<List<FriendlyResultRowDto>>,
    rowIndex: Int,
    body: (Boolean) -> FriendlyMatchSaveBody,
) {
    val normalized = normalizeFriendlyRow(row, match.winningSets)
    // On invalid sets only the error is set; the row stays as typed and nothing is saved.
    if (normalized == null) {
        errorState.value = "Bitte gültige Sätze eingeben."
    } else {
        errorState.value = null
        val next = rowsState.value.toMutableList()
        next[rowIndex] = normalized
        rowsState.value = next
        // The score is counted from next, which already holds the normalized row, so the saved
        // total includes this set.
        onSave(
            body(false).copy(
                homeScore = friendlyScore(next, match.winningSets).first,
                guestScore = friendlyScore(next, match.winningSets).second,
                rows = next,
            )
        )
    }
}

@Composable
private fun saveButtonText(row: FriendlyResultRowDto) {
    Text(if (row.completed) "Gespeichert / abgeschlossen" else "Satz speichern")
}

// Saves the final result; hidden when the dialog is read-only.
@Composable
private fun FriendlyResultDialogExtraButton(
    readonly: Boolean,
    onSave: (FriendlyMatchSaveBody) -> Unit,
    body: (Boolean) -> FriendlyMatchSaveBody,
) {
    if (!readonly) {
        TextButton(onClick = { onSave(body(true)) }) {
            Text("Endergebnis speichern")
        }
    }
}

@Composable
private fun FriendlyResultCloseButton(onClose: () -> Unit) {
    TextButton(onClick = onClose) { Text("Schließen") }
}

// Doubles get one name menu per player; the two names are stored together in one field value.
@Composable
private fun FriendlyResultPlayerSelector(
    title: String,
    row: FriendlyResultRowDto,
    value: String,
    players: List<String>,
    rows: List<FriendlyResultRowDto>,
    readonly: Boolean,
    onValueChange: (String) -> Unit,
) {
    if (row.type == "double") {
        Column {
            FriendlyResultNameMenu(
                "$title 1",
                friendlyDoublePart(value, 0),
                friendlyResultNameOptions(players, rows, row, title, value, 0),
                readonly,
            ) { onValueChange(friendlySetDoublePart(value, 0, it)) }
            FriendlyResultNameMenu(
                "$title 2",
                friendlyDoublePart(value, 1),
                friendlyResultNameOptions(players, rows, row, title, value, 1),
                readonly,
            ) { onValueChange(friendlySetDoublePart(value, 1, it)) }
        }
    } else {
        // A null part index asks for the options of a single player field rather than one half of
        // a double.
        FriendlyResultNameMenu(title, value, friendlyResultNameOptions(players, rows, row, title, value, null), readonly, onValueChange)
    }
}
