package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.FriendlyParticipantDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

@Composable
private fun friendlyResultGameRow(
    index: Int,
    row: FriendlyResultRowDto,
    homeParticipants: MutableState<List<FriendlyParticipantDto>>,
    guestParticipants: MutableState<List<FriendlyParticipantDto>>,
    homeMembers: List<FriendlyMemberOption>,
    guestMembers: List<FriendlyMemberOption>,
    resultRows: MutableState<List<FriendlyResultRowDto>>,
    allRows: List<FriendlyResultRowDto>,
    locked: Boolean,
) {
    Column(modifier = Modifier.padding(8.dp)) {
        // index is zero-based, so the first row is shown as "Doppel 1".
        Text(text = "Doppel ${index + 1}", fontWeight = FontWeight.SemiBold)
        val homeOptions =
            friendlyResultSideLabels(homeParticipants.value, homeMembers)
        FriendlyResultPlayerSelector("Heim", row, row.homeName, homeOptions, allRows, locked) { sel ->
            resultRows.value =
                resultRows.value.map {
                    // Rows are matched by id, so every row sharing this id gets the new name.
                    // Assigning a new list to the state, instead of changing the old one, is what
                    // lets Compose see the change.
                    if (it.id == row.id) it.copy(homeName = sel) else it
                }
        }
        val guestOptions =
            friendlyResultSideLabels(guestParticipants.value, guestMembers)
        FriendlyResultPlayerSelector("Gast", row, row.guestName, guestOptions, allRows, locked) { sel ->
            resultRows.value =
                resultRows.value.map {
                    if (it.id == row.id) it.copy(guestName = sel) else it
                }
        }
    }
}

@Composable
private fun friendlySaveSection(
    locked: Boolean,
    date: MutableState<String>,
    venue: MutableState<String>,
    homeName: MutableState<String>,
    guestName: MutableState<String>,
    system: MutableState<String>,
    sets: MutableState<String>,
    homeParticipants: MutableState<List<FriendlyParticipantDto>>,
    guestParticipants: MutableState<List<FriendlyParticipantDto>>,
    resultRows: MutableState<List<FriendlyResultRowDto>>,
    dto: ScheduleMatchDto?,
    validationError: MutableState<String>,
    onSave: (FriendlyMatchSaveBody) -> Unit,
) {
    // When locked, no save button is drawn at all.
    if (!locked) {
        // A sets value that is blank, non-numeric, zero or negative falls back to 3 sets to win,
        // so "0" or "abc" saves as 3.
        TextButton(
            onClick = {
                val setsCount = sets.value.toIntOrNull()?.takeIf { it > 0 } ?: 3
                if (date.value.isNotBlank() && homeName.value.isNotBlank() && guestName.value.isNotBlank()) {
                    // Only date, home team and guest team are required. A blank venue is sent as
                    // null and a blank system as "Braunschweiger System". Match points and
                    // completion come from dto, or 0, 0 and false when dto is null.
                    onSave(
                        FriendlyMatchSaveBody(
                            date = date.value.trim(),
                            venue = venue.value.trim().ifBlank { null },
                            homeName = homeName.value.trim(),
                            guestName = guestName.value.trim(),
                            matchSystem = system.value.trim().ifBlank { "Braunschweiger System" },
                            setsToWin = setsCount,
                            homeParticipants = homeParticipants.value,
                            guestParticipants = guestParticipants.value,
                            homeMatchPoints = dto?.homeMatchPoints ?: 0,
                            guestMatchPoints = dto?.guestMatchPoints ?: 0,
                            isCompleted = dto?.isCompleted ?: false,
                            resultRows = resultRows.value,
                        ),
                    )
                } else {
                    validationError.value = "Datum, Heimteam und Gastteam sind Pflichtfelder."
                }
            },
        ) {
            Text(text = "Freundschaftsspiel anlegen")
        }
    }
}

@Composable
private fun friendlyActionRow(
    locked: Boolean,
    onOpenDescription: (() -> Unit)?,
    onClose: () -> Unit,
) {
    Row {
        // The edit button needs both an unlocked match and a callback. The close button is always
        // shown.
        if (!locked) {
            if (onOpenDescription != null) {
                TextButton(onClick = onOpenDescription) {
                    Text(text = "Details bearbeiten")
                }
            }
        }
        TextButton(onClick = onClose) {
            Text(text = "Schließen")
        }
    }
}
