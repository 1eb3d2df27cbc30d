/*
 * Edit handlers for a tournament's meta fields keep text and boolean values in Compose
 * MutableState cells and pass them to saveIfChanged. saveIfChanged builds an
 * UpdateTournamentMetaBody and calls onSave only when that body differs from the lastSaved cell,
 * or when forced. Name, winning-sets and tables edits only write their cell, and their save runs
 * when the field loses focus. Date and doubles edits write the cell and save at once, and the save
 * button always forces a save.
 */
package de.elronex.tt_tagebuch.app.ui

import android.util.Log
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentMetaBody

// File-level helpers of the tournament editor's meta tab: reading and writing its state cells,
// reacting to edits and focus changes, and saving the changed values.
// Declared elsewhere in this file and used here:
//   private fun writeName(state: MutableState<String>, s: String)
//   private fun writeDate(state: MutableState<String>, s: String)
//   private fun writeWinningSets(state: MutableState<String>, s: String)
//   private fun writeTables(state: MutableState<String>, s: String)
private fun readName(state: MutableState<String>): String = state.value
/**
 * Each reader returns the cell's current value, so every save picks up the latest edit from every
 * field.
 */
private fun readDate(state: MutableState<String>): String = state.value
private fun readWinningSets(state: MutableState<String>): String = state.value
private fun readTables(state: MutableState<String>): String = state.value
private fun readDoubles(state: MutableState<Boolean>): Boolean = state.value
private fun writeDoubles(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readExpanded(state: MutableState<Boolean>): Boolean = state.value
private fun writeExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Only writes the cell and never saves, so typing into the name sends nothing until
 * onNameFocusChanged sees the field unfocused.
 */
private fun onNameChanged(
    nameState: MutableState<String>,
    text: String,
) { writeName(nameState, text) }

private fun onNameFocusChanged(
    onSave: (UpdateTournamentMetaBody) -> Unit,
    nameState: MutableState<String>,
    dateState: MutableState<String>,
    winningSetsState: MutableState<String>,
    tablesState: MutableState<String>,
    doublesState: MutableState<Boolean>,
    lastSaved: MutableState<UpdateTournamentMetaBody>,
    fs: FocusState,
) {
    // Any unfocused state starts a save attempt, but repeated calls with no edits in between send
    // nothing because saveIfChanged compares against lastSaved.
    if (!fs.isFocused) {
        saveIfChanged(readName(nameState), readDate(dateState), readWinningSets(winningSetsState), readTables(tablesState), readDoubles(doublesState), lastSaved, onSave)
    }
}

private fun onDateChanged(
    onSave: (UpdateTournamentMetaBody) -> Unit,
    nameState: MutableState<String>,
    dateState: MutableState<String>,
    winningSetsState: MutableState<String>,
    tablesState: MutableState<String>,
    doublesState: MutableState<Boolean>,
    lastSaved: MutableState<UpdateTournamentMetaBody>,
    text: String,
) {
    writeDate(dateState, text)
    // The new text is passed straight in rather than read back, so the date saves on every change
    // and each edit that alters the body calls onSave.
    saveIfChanged(readName(nameState), text, readWinningSets(winningSetsState), readTables(tablesState), readDoubles(doublesState), lastSaved, onSave)
}

private fun onWinningSetsChanged(
    winningSetsState: MutableState<String>,
    text: String,
) { writeWinningSets(winningSetsState, text.filter { it.isDigit() }.take(2)) }

private fun onWinningSetsFocusChanged(
    onSave: (UpdateTournamentMetaBody) -> Unit,
    nameState: MutableState<String>,
    dateState: MutableState<String>,
    winningSetsState: MutableState<String>,
    tablesState: MutableState<String>,
    doublesState: MutableState<Boolean>,
    lastSaved: MutableState<UpdateTournamentMetaBody>,
    fs: FocusState,
) {
    // Same rule as for the name: leaving the field saves whatever the winning-sets cell now holds.
    if (!fs.isFocused) {
        saveIfChanged(readName(nameState), readDate(dateState), readWinningSets(winningSetsState), readTables(tablesState), readDoubles(doublesState), lastSaved, onSave)
    }
}

@Composable
private fun WinningSetsLabel(
    translateText: (String, String) -> String,
) { Text(translateText("tournaments.winningSets", "Gewinnsätze")) }

private fun onTablesChanged(
    tablesState: MutableState<String>,
    text: String,
) { writeTables(tablesState, text.filter { it.isDigit() }) }

private fun onTablesFocusChanged(
    onSave: (UpdateTournamentMetaBody) -> Unit,
    nameState: MutableState<String>,
    dateState: MutableState<String>,
    winningSetsState: MutableState<String>,
    tablesState: MutableState<String>,
    doublesState: MutableState<Boolean>,
    lastSaved: MutableState<UpdateTournamentMetaBody>,
    fs: FocusState,
) {
    if (!fs.isFocused) {
        saveIfChanged(readName(nameState), readDate(dateState), readWinningSets(winningSetsState), readTables(tablesState), readDoubles(doublesState), lastSaved, onSave)
    }
}

@Composable
private fun TablesLabel(translateText: (String, String) -> String) { Text(translateText("tournaments.numberOfTables", "Tische")) }

/**
 * The parameter order differs from the other handlers, with doublesState before nameState, so
 * positional calls must follow this order.
 */
private fun onDoublesChanged(
    onSave: (UpdateTournamentMetaBody) -> Unit,
    doublesState: MutableState<Boolean>,
    nameState: MutableState<String>,
    dateState: MutableState<String>,
    winningSetsState: MutableState<String>,
    tablesState: MutableState<String>,
    lastSaved: MutableState<UpdateTournamentMetaBody>,
    value: Boolean,
) {
    writeDoubles(doublesState, value)
    // After the write, the doubles cell holds value, so the toggle is saved at once without
    // waiting for a focus change.
    saveIfChanged(readName(nameState), readDate(dateState), readWinningSets(winningSetsState), readTables(tablesState), readDoubles(doublesState), lastSaved, onSave)
}

private fun onSaveClick(
    onSave: (UpdateTournamentMetaBody) -> Unit,
    nameState: MutableState<String>,
    dateState: MutableState<String>,
    winningSetsState: MutableState<String>,
    tablesState: MutableState<String>,
    doublesState: MutableState<Boolean>,
    lastSaved: MutableState<UpdateTournamentMetaBody>,
) { saveIfChanged(readName(nameState), readDate(dateState), readWinningSets(winningSetsState), readTables(tablesState), readDoubles(doublesState), lastSaved, onSave, force = true) }

@Composable
private fun RowScope.SaveButtonLabel(translateText: (String, String) -> String) { Text(translateText("mobile.save", "Speichern")) }

private fun toggleExpanded(state: MutableState<Boolean>) {
    // Flips the flag, so false becomes true and true becomes false.
    writeExpanded(state, !readExpanded(state))
}

@Composable
private fun RowScope.ToggleExpandLabel(translateText: (String, String) -> String, state: MutableState<Boolean>) { Text(translateText(if (readExpanded(state)) "mobile.hide" else "mobile.show", if (readExpanded(state)) "Verbergen" else "Anzeigen")) }

// Builds the meta body from the current field values and hands it to onSave unless it equals the
// last saved one; blank name/date become null, an unparsable winning-sets value falls back to 3.
private fun saveIfChanged(
    name: String,
    date: String,
    winningSets: String,
    tables: String,
    doubles: Boolean,
    lastSaved: MutableState<UpdateTournamentMetaBody>,
    onSave: (UpdateTournamentMetaBody) -> Unit,
    force: Boolean = false,
) {
    // Worked cases: winningSets "" gives 3, "0" gives 1 and "7" gives 7; tables "" gives null; a
    // name of only spaces gives null.
    val body = UpdateTournamentMetaBody(name = name.takeIf { it.isNotBlank() }, date = date.takeIf { it.isNotBlank() }, winningSets = winningSets.toIntOrNull()?.coerceAtLeast(1) ?: 3, numberOfTables = tables.toIntOrNull(), doubles = doubles)
    // When not forced and the body equals lastSaved.value, the call returns before logging or
    // calling onSave.
    if (!force && body == lastSaved.value) { return }
    // Any exception thrown by the logging call is swallowed, so it cannot stop the save.
    try { Log.d("InternalTournamentEditor", "saveIfChanged -> saving body: $body") } catch (_: Exception) {}
    onSave(body)
    // lastSaved is set only after onSave returns, so if onSave throws, the old body stays and the
    // next call tries again.
    lastSaved.value = body
}
