/*
 * Compose forms for creating two kinds of tournament: a standard one (name, date, winning sets,
 * open-for-externals flag) and a mini championship (location, date, year, winning sets). Each
 * screen keeps its field values in MutableState objects and hands those objects to a click
 * handler. The handler validates, sets the saving flag, clears the error and then launches the
 * matching submit function in the application scope. The submit function receives the same error
 * and saving states, so validation and submission share one error line and one busy flag per
 * screen.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Checkbox
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Horizontal padding shared by both create screens; the vertical padding of 16.dp is written
 * inline in each.
 */
private val TournamentsPad = 20.dp

@Composable
fun standardWinningSetsLabel(tr: (String, String) -> String) {
    Text(tr("tournaments.winningSets", "Gewinnsätze"))
}

// Requires a date, then saves the tournament in the application scope.
fun standardCreateClick(
    tr: (String, String) -> String,
    dependencies: AppDependencies,
    dateState: MutableState<String>,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>,
    onCreated: (Int) -> Unit,
    clubId: Int,
    flag: Boolean,
    nameState: MutableState<String>,
    winningSetsState: MutableState<String>,
) {
    // Only the date is checked here. The name and the winning-sets text go on unchanged, so an
    // empty name or an empty winning-sets field still reaches submitStandardTournament.
    if (standardDateValue(dateState).isBlank()) {
        setStandardError(errorState, tr("tournaments.pleaseEnterDate", "Bitte Datum eingeben"))
        return
    }
    // Saving is set before the launch so the Create button, whose enabled flag is !saving, turns
    // off on the next recomposition while the coroutine runs.
    setStandardSaving(savingState, true)
    // Clears a message left over from an earlier failed attempt before submitting.
    setStandardError(errorState, null)
    // The coroutine's lifetime follows dependencies.applicationScope rather than this composable,
    // because no composition-bound scope is used.
    dependencies.applicationScope.launch {
        // The argument flag is the checkbox value captured when the button was clicked.
        submitStandardTournament(onCreated, dependencies, clubId, flag, nameState, dateState, winningSetsState, errorState, savingState)
    }
}

@Composable
fun RowScope.standardCreateButtonText(tr: (String, String) -> String, savingState: MutableState<Boolean>) {
    // Shows an ellipsis in place of the label while a save is in progress.
    Text(if (standardSavingValue(savingState)) "…" else tr("common.create", "Erstellen"))
}

@Composable
internal fun TournamentCreateMiniScreen(
    clubId: Int,
    dependencies: AppDependencies,
    tr: (String, String) -> String,
    onCreate: () -> Unit,
    onSaved: (Int) -> Unit,
) {
    // The caller's onCreate serves as the back action and onSaved as the success callback.
    val onBack = onCreate
    val onCreated = onSaved
    val name = remember { mutableStateOf("") }
    // Only the date survives recreation through rememberSaveable, starting at today's ISO date;
    // the other fields use plain remember and return to their defaults.
    val date = rememberSaveable { miniDateStateInit() }
    // Defaults to the device calendar's current year, stored as text so the field can be edited
    // freely.
    val year = remember { mutableStateOf(Calendar.getInstance().get(Calendar.YEAR).toString()) }
    // Winning sets for a mini championship default to "1", while the standard form defaults to
    // "3".
    val rounds = remember { mutableStateOf("1") }
    val error = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val scroll = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(horizontal = TournamentsPad, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack) {
            miniTextButtonContent(tr, this)
        }
        Text(tr("tournaments.miniChampionships", "Minimeisterschaft"), style = MaterialTheme.typography.h6, fontWeight = FontWeight.SemiBold)
        miniErrorValue(error)?.let { Text(it, color = MaterialTheme.colors.error) }
        OutlinedTextField(
            value = miniNameValue(name),
            onValueChange = remember { { v: String -> miniNameChanged(name, v) } },
            modifier = Modifier.fillMaxWidth(),
            label = { miniNameLabel(tr) },
            singleLine = true,
        )
        LocalizedDatePickerField(
            value = miniDateValue(date),
            onValueChange = remember(date) { { v: String -> miniDateChanged(date, v) } },
            label = tr("tournaments.date", "Datum"),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = miniYearValue(year),
            onValueChange = remember { { v: String -> miniYearChanged(year, v) } },
            modifier = Modifier.fillMaxWidth(),
            label = { miniYearLabel(tr) },
            singleLine = true,
        )
        OutlinedTextField(
            value = miniRoundsValue(rounds),
            onValueChange = remember { { v: String -> miniRoundsChanged(rounds, v) } },
            modifier = Modifier.fillMaxWidth(),
            label = { miniRoundsLabel(tr) },
            singleLine = true,
        )
        // The keys cover the captured parameters. name, year, error, saving and rounds are
        // remembered state objects whose identity is fixed, so the cached lambda still reads their
        // current values at click time.
        Button(
            onClick = remember(date, tr, dependencies, clubId, onCreated) {
                {
                    miniCreateClick(tr, dependencies, name, date, error, year, saving, onCreated, clubId, rounds)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !miniSavingValue(saving),
        ) {
            miniCreateButtonContent(tr, saving, this)
        }
    }
}

/**
 * Thin accessors that read and write the standard form's state. The composable reads saving
 * through standardSavingValue so the button recomposes when the value changes.
 */
private fun standardDateValue(state: MutableState<String>): String = state.value

private fun setStandardError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setStandardSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun standardSavingValue(state: MutableState<Boolean>): Boolean = state.value

/** Form of a standard (club or open) tournament: name, date, winning sets; opens the editor on success. */
@Composable
internal fun TournamentCreateStandardScreen(
    clubId: Int,
    externalFilter: Boolean,
    dependencies: AppDependencies,
    tr: (String, String) -> String,
    onCreate: () -> Unit,
    onSaved: (Int) -> Unit,
) {
    val name = remember { mutableStateOf("") }
    // As in the mini form, only the date is saveable, but here it starts empty, so the date check
    // in standardCreateClick fails until a date is picked.
    val date = rememberSaveable { mutableStateOf("") }
    val winningSets = remember { mutableStateOf("3") }
    // Seeded once from externalFilter. Without a remember key, a later change to externalFilter
    // does not reset the checkbox.
    val allowsExternal = remember { mutableStateOf(externalFilter) }
    val error = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = TournamentsPad, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onCreate) { Text(tr("mobile.back", "Zurück")) }
        Text(tr("tournaments.newTournament", "Neues Turnier"), style = MaterialTheme.typography.h6, fontWeight = FontWeight.SemiBold)
        // Validation and submit errors appear above the fields; a null value shows nothing.
        error.value?.let { Text(it, color = MaterialTheme.colors.error) }
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("tournaments.tournamentName", "Turniername")) },
            singleLine = true,
        )
        LocalizedDatePickerField(
            value = date.value,
            onValueChange = { date.value = it },
            label = tr("tournaments.date", "Datum"),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = winningSets.value,
            onValueChange = { winningSets.value = it.filter(Char::isDigit).take(1) },
            modifier = Modifier.fillMaxWidth(),
            label = { standardWinningSetsLabel(tr) },
            singleLine = true,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = allowsExternal.value, onCheckedChange = { allowsExternal.value = it })
            Text(tr("tournaments.allowsExternal", "Offen für Externe"))
        }
        Button(
            onClick = {
                standardCreateClick(tr, dependencies, date, error, saving, onSaved, clubId, allowsExternal.value, name, winningSets)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !standardSavingValue(saving),
        ) {
            standardCreateButtonText(tr, saving)
        }
    }
}

/**
 * Initial value for the saveable date state, built from todayIsoDate.
 */
private fun miniDateStateInit(): MutableState<String> = mutableStateOf(todayIsoDate())

private fun miniNameValue(state: MutableState<String>): String = state.value

private fun miniNameChanged(state: MutableState<String>, v: String) {
    state.value = v
}

private fun miniDateValue(state: MutableState<String>): String = state.value

private fun miniDateChanged(state: MutableState<String>, v: String) {
    state.value = v
}

private fun miniYearValue(state: MutableState<String>): String = state.value

private fun miniYearChanged(state: MutableState<String>, v: String) {
    // Keeps digits only and at most four of them, so "1a2345" becomes "1234". The 2000..2100 range
    // is enforced only when Create is clicked.
    state.value = v.filter(Char::isDigit).take(4)
}

private fun miniRoundsValue(state: MutableState<String>): String = state.value

private fun miniRoundsChanged(state: MutableState<String>, v: String) {
    // One digit; "0" is accepted by the filter and is not checked later in miniCreateClick.
    state.value = v.filter(Char::isDigit).take(1)
}

private fun miniErrorValue(state: MutableState<String?>): String? = state.value

private fun miniSavingValue(state: MutableState<Boolean>): Boolean = state.value

@Composable
private fun miniNameLabel(tr: (String, String) -> String) {
    Text(tr("tournaments.miniChampionshipLocation", "Ort"))
}

@Composable
private fun miniYearLabel(tr: (String, String) -> String) {
    Text(tr("tournaments.miniChampionshipYear", "Jahr"))
}

@Composable
private fun miniRoundsLabel(tr: (String, String) -> String) {
    // Uses the same translation key as the standard form's winning-sets label.
    Text(tr("tournaments.winningSets", "Gewinnsätze"))
}

@Composable
private fun miniTextButtonContent(tr: (String, String) -> String, scope: RowScope) {
    Text(tr("mobile.back", "Zurück"))
}

@Composable
private fun miniCreateButtonContent(tr: (String, String) -> String, saving: MutableState<Boolean>, scope: RowScope) {
    Text(if (saving.value) "…" else tr("common.create", "Erstellen"))
}

/** Checks location, date and year (2000..2100), then saves the mini championship in the application scope. */
private fun miniCreateClick(
    tr: (String, String) -> String,
    dependencies: AppDependencies,
    name: MutableState<String>,
    date: MutableState<String>,
    error: MutableState<String?>,
    year: MutableState<String>,
    saving: MutableState<Boolean>,
    onCreated: (Int) -> Unit,
    clubId: Int,
    rounds: MutableState<String>,
) {
    if (name.value.isBlank() || date.value.isBlank()) {
        error.value = tr("tournaments.enterMiniLocation", "Ort und Datum eingeben")
        return
    }
    // Empty or non-numeric text becomes 0, which then fails the range check, so "" or "12" both
    // produce the year error.
    val y = year.value.toIntOrNull() ?: 0
    // The range is inclusive at both ends.
    if (y !in 2000..2100) {
        error.value = tr("tournaments.miniChampionshipYearHint", "Jahr ungültig")
        return
    }
    // Same order as the standard form: disable the button, clear the error, then launch.
    saving.value = true
    error.value = null
    dependencies.applicationScope.launch {
        // Passes the parsed year y rather than the year state, so the submit step gets the
        // validated number. rounds goes on as a state object whose text may be empty.
        submitMiniChampionship(onCreated, dependencies, clubId, y, name, date, rounds, error, saving)
    }
}
