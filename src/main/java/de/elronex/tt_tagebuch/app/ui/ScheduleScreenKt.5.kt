/*
 * Renders the editable body of a friendly match result dialog. Every field writes straight into a
 * MutableState that the caller passes in, so the caller keeps ownership of the edited values. The
 * doubles rows come from doubleRows, which is given the match, the game system, both lineups and
 * the doubleRowsEdit text. Each row gets a card whose pickers write the complete row list back
 * into doubleRowsEdit as JSON. On the next composition doubleRows is called again with that
 * updated text, and the cards rebuild from it.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.FriendlyParticipantDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

// Scrollable body of the friendly match edit dialog: error text, date and text fields,
// the two lineup editors and one card per doubles row.
@Composable
private fun FriendlyMatchEditDialogContent(
    dto: ScheduleMatchDto,
    homeSuggestions: List<FriendlyParticipantDto>,
    guestSuggestions: List<FriendlyParticipantDto>,
    homeLineup: MutableState<List<FriendlyParticipantDto>>,
    guestLineup: MutableState<List<FriendlyParticipantDto>>,
    errorState: MutableState<String?>,
    loading: Boolean,
    dateStr: MutableState<String>,
    matchNo: MutableState<String>,
    homeSet: MutableState<String>,
    guestSet: MutableState<String>,
    gameSystem: MutableState<String>,
    points: MutableState<String>,
    doubleRowsEdit: MutableState<String>,
) {
    // The form is taller than a dialog usually allows, so the column scrolls vertically. Its
    // scroll position is remembered across recompositions.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // A null error hides the text completely. Any non-null string, even an empty one, is shown
        // in the theme's error colour.
        errorState.value?.let {
            Text(it, color = MaterialTheme.colors.error)
        }
        // Every input below is disabled while loading is true. The one exception is the home
        // lineup editor, whose enabled flag is fixed to true and which receives loading
        // separately.
        LocalizedDatePickerField(
            label = "Datum",
            text = dateStr.value,
            onTextChange = { dateStr.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
        )
        // The label says an empty value means the number is calculated. This field stores whatever
        // is typed unchanged, including an empty string.
        OutlinedTextField(
            value = matchNo.value,
            onValueChange = { matchNo.value = it },
            label = { Text("Ergebnisnr. (leer = berechnen)") },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
        )
        OutlinedTextField(
            value = homeSet.value,
            onValueChange = { homeSet.value = it },
            label = { Text("Sätze Heim") },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
        )
        OutlinedTextField(
            value = guestSet.value,
            onValueChange = { guestSet.value = it },
            label = { Text("Sätze Gast") },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
        )
        OutlinedTextField(
            value = gameSystem.value,
            onValueChange = { gameSystem.value = it },
            label = { Text("Spielsystem") },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
        )
        // Only digit characters are kept. Typing "1a2" stores "12", and minus signs or decimal
        // separators are dropped, so the value can be empty but never negative.
        OutlinedTextField(
            value = points.value,
            onValueChange = { points.value = it.filter { c -> c.isDigit() } },
            label = { Text("Punkte") },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
        )
        Spacer(Modifier.height(8.dp))
        val home = homeLineup.value
        // The home editor is always enabled and always uses the normal editor mode, whether or not
        // home suggestions exist.
        FriendlyParticipantEditor(
            title = "Heim-Aufstellung",
            suggestions = homeSuggestions,
            selected = home,
            enabled = true,
            doublePairEditor = false,
            loading = loading,
            onChange = { homeLineup.value = it },
        )
        Spacer(Modifier.height(8.dp))
        val deserialize = guestLineup.value
        // The guest editor depends on whether guest suggestions exist. With suggestions it is
        // enabled as a normal editor. With none it is disabled and switches to doublePairEditor
        // mode.
        FriendlyParticipantEditor(
            title = "Gast-Aufstellung",
            suggestions = guestSuggestions,
            selected = deserialize,
            enabled = guestSuggestions.isNotEmpty(),
            doublePairEditor = guestSuggestions.isEmpty(),
            loading = loading,
            onChange = { guestLineup.value = it },
        )
        // The rows are recomputed on every composition from the current states. A picker change
        // therefore shows up here once doubleRowsEdit has been updated.
        val rows = doubleRows(
            dto,
            gameSystem,
            homeLineup,
            guestLineup,
            doubleRowsEdit,
        )
        // The heading and cards appear only when doubleRows returns at least one row.
        if (rows.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text("Doppel", fontWeight = FontWeight.SemiBold)
            rows.forEachIndexed { i, row ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    elevation = 1.dp,
                ) {
                    // The card receives both its index and the full list, because a selection
                    // rewrites the whole list and not just one row.
                    FriendlyMatchEditDialogRowContent(
                        i = i,
                        row = row,
                        homeSuggestions = homeSuggestions,
                        rows = rows,
                        loading = loading,
                        doubleRowsEdit = doubleRowsEdit,
                        guestSuggestions = guestSuggestions,
                        homeLineup = homeLineup,
                        guestLineup = guestLineup,
                    )
                }
            }
        }
    }
}

/**
 * Shows one doubles row, with its pairIndex as the title, followed by a home picker and a guest
 * picker. Each picker appears only when suggestions exist for its side.
 */
@Composable
private fun FriendlyMatchEditDialogRowContent(
    i: Int,
    row: FriendlyResultRowDto,
    homeSuggestions: List<FriendlyParticipantDto>,
    rows: List<FriendlyResultRowDto>,
    loading: Boolean,
    doubleRowsEdit: MutableState<String>,
    guestSuggestions: List<FriendlyParticipantDto>,
    homeLineup: MutableState<List<FriendlyParticipantDto>>,
    guestLineup: MutableState<List<FriendlyParticipantDto>>,
) {
    Column(Modifier.padding(8.dp)) {
        Text("Partie ${row.pairIndex}")
        if (homeSuggestions.isNotEmpty() && rows.isNotEmpty()) {
            // Entries with a memberId of zero or less are not offered as options. The current
            // homeMember1Id is passed as the selection.
            FriendlyParticipantPickerRow(
                label = "Heim",
                options = homeSuggestions.filter { it.memberId > 0 },
                selectedId = row.homeMember1Id,
                enabled = !loading,
                onSelect = { mid ->
                    val displayName = homeSuggestions.find { it.memberId == mid }?.displayName
                    val updated = rows.mapIndexed { idx, r ->
                        if (idx == i) {
                            // Only homeMember1Id and homeDisplayName change, and only for the row
                            // at index i. Every other row is copied over unchanged before the list
                            // is encoded into doubleRowsEdit.
                            r.copy(homeMember1Id = mid, homeDisplayName = displayName)
                        } else {
                            r
                        }
                    }
                    doubleRowsEdit.value = json.encodeToString(updated)
                },
            )
        }
        // Works the same way as the home picker, but reads guestSuggestions and guestMember1Id.
        if (guestSuggestions.isNotEmpty() && rows.isNotEmpty()) {
            FriendlyParticipantPickerRow(
                label = "Gast",
                options = guestSuggestions.filter { it.memberId > 0 },
                selectedId = row.guestMember1Id,
                enabled = !loading,
                onSelect = { mid ->
                    val displayName = guestSuggestions.find { it.memberId == mid }?.displayName
                    val updated = rows.mapIndexed { idx, r ->
                        if (idx == i) {
                            // Only the guest fields of row i change. The encoded list replaces the
                            // previous doubleRowsEdit text in full.
                            r.copy(guestMember1Id = mid, guestDisplayName = displayName)
                        } else {
                            r
                        }
                    }
                    doubleRowsEdit.value = json.encodeToString(updated)
                },
            )
        }
    }
}
