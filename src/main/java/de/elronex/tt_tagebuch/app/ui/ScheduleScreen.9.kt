package de.elronex.tt_tagebuch.app.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.FriendlyParticipantDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

// Helpers for the friendly match edit dialog: building the doubles result rows
// and the dialog title.

// Rebuilds the doubles rows from the template ids with five set slots each,
// stores them ahead of the other rows and returns them.
private fun doubleRows(
    dto: ScheduleMatchDto?,
    matchSystemState: MutableState<String>,
    homeState: MutableState<List<FriendlyParticipantDto>>,
    guestState: MutableState<List<FriendlyParticipantDto>>,
    rowsState: MutableState<List<FriendlyResultRowDto>>,
): List<FriendlyResultRowDto> {
    // A new match (null dto) uses 4 doubles and 12 singles.
    val ids = friendlyResultTemplate(matchSystemState.value, homeState.value.size, guestState.value.size, dto?.doublesCount ?: 4, dto?.singlesCount ?: 12)
        .filter { it.type == "double" }
        .map { it.id }
    // Rows with blank ids are never matched, so they are not reused.
    val existingById = rowsState.value.filter { it.id.isNotBlank() }.associateBy { it.id }
    // Doubles whose ids the template no longer yields are dropped here.
    val nonDoubles = rowsState.value.filterNot { it.type == "double" }
    val doubles = ids.map { id ->
        val row = existingById[id] ?: FriendlyResultRowDto(id = id, type = "double", sets = List(5) { "" })
        // Keeps the row's other fields but forces exactly five set slots: extra sets are dropped
        // and missing ones become empty strings.
        row.copy(id = id, type = "double", sets = List(5) { row.sets.getOrNull(it).orEmpty() })
    }
    rowsState.value = doubles + nonDoubles
    return doubles
}

@Composable
private fun FriendlyMatchEditDialogTitle(dto: ScheduleMatchDto?) {
    Text(if (dto == null) "Freundschaftsspiel anlegen" else "Freundschaftsspiel bearbeiten")
}
