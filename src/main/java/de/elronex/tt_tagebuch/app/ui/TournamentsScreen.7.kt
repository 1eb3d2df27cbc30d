/*
 * Compose building blocks for a tournaments screen: thin accessors over MutableState holders, a
 * back button, a form card that validates input and creates a training mini championship through
 * the tournaments repository, a selectable pill button, and a selectable list card for internal
 * tournament summaries. The form card owns none of its state; the caller passes in the holders,
 * and the card reads and writes them directly. The creatingMini flag disables the fields and the
 * button for the whole time a create request is running. Visible strings come from a text(key,
 * fallback) lambda that receives a key plus a German fallback.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.InternalMiniChampionshipCreateResponseDto
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentSummaryDto
import kotlinx.coroutines.launch

/**
 * These one-line helpers only read or write .value of the holder they are given and add no logic
 * of their own.
 */
private fun getLocation(state: MutableState<String>) = state.value

/**
 * Each call returns a new holder seeded from todayIsoDate() and does not remember it, so the
 * caller must keep it to survive recomposition.
 */
private fun todayDateState(): MutableState<String> = mutableStateOf(todayIsoDate())

private fun getDate(state: MutableState<String>) = state.value

private fun getYear(state: MutableState<String>) = state.value

private fun getWinningSets(state: MutableState<String>) = state.value

private fun getError(state: MutableState<String?>) = state.value

private fun isBusy(state: MutableState<Boolean>) = state.value

private fun setBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
private fun TournamentDetailBackButton(text: (String, String) -> String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(text("mobile.back", "Zurück")) }
}

/**
 * Validates the location, date and year on tap, then runs the create call in the background and
 * passes the response to onCreated. Errors are written to miniError, which is shown above the
 * button.
 */
@Composable
private fun CreateMiniChampionshipCard(
    text: (String, String) -> String,
    dependencies: AppDependencies,
    miniLocation: MutableState<String>,
    miniDate: MutableState<String>,
    miniYear: MutableState<String>,
    miniWinningSets: MutableState<String>,
    miniError: MutableState<String?>,
    creatingMini: MutableState<Boolean>,
    onCreated: (InternalMiniChampionshipCreateResponseDto) -> Unit
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text("tournaments.createMiniChampionship", "Training-Mini anlegen"),
                style = MaterialTheme.typography.h2,
                fontWeight = FontWeight.Bold
            )
            // Every input is disabled while creatingMini is true, so the values read later inside
            // the coroutine cannot change mid-request.
            OutlinedTextField(
                value = miniLocation.value,
                onValueChange = { miniLocation.value = it },
                label = { Text(text("tournaments.miniChampionshipLocation", "Ort")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                enabled = !creatingMini.value
            )
            // The date field has no label and no filtering; its raw text is only checked for
            // blankness and trimmed on submit.
            OutlinedTextField(
                value = miniDate.value,
                onValueChange = { miniDate.value = it },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                enabled = !creatingMini.value
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = miniYear.value,
                    onValueChange = { miniYear.value = it.filter(Char::isDigit).take(4) },
                    label = { Text(text("tournaments.miniChampionshipYear", "Jahr")) },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                    enabled = !creatingMini.value
                )
                OutlinedTextField(
                    value = miniWinningSets.value,
                    onValueChange = { miniWinningSets.value = it.filter(Char::isDigit).take(1) },
                    label = { Text(text("tournaments.winningSets", "Gewinnsätze")) },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                    enabled = !creatingMini.value
                )
            }
            miniError.value?.let { Text(it, color = MaterialTheme.colors.error) }
            Button(
                onClick = {
                    if (miniLocation.value.isBlank() || miniDate.value.isBlank()) {
                        // The early return leaves creatingMini untouched, so the form stays
                        // editable after a validation error.
                        miniError.value = text("tournaments.enterMiniLocation", "Ort und Datum eingeben")
                        return@Button
                    }
                    val year = miniYear.value.toIntOrNull() ?: 0
                    if (year !in 2000..2100) {
                        miniError.value = text("tournaments.miniChampionshipYearHint", "Jahr ungültig")
                        return@Button
                    }
                    creatingMini.value = true
                    miniError.value = null
                    dependencies.applicationScope.launch {
                        runCatching {
                            dependencies.tournamentsRepository.createMiniChampionship(
                                year = year,
                                location = miniLocation.value.trim(),
                                date = miniDate.value.trim(),
                                winningSets = miniWinningSets.value.toIntOrNull() ?: 3
                            )
                        }.onSuccess(onCreated).onFailure {
                            // A failure without a message falls back to a fixed German text.
                            miniError.value = it.message ?: "Fehler beim Anlegen"
                        }
                        // The flag is cleared after both success and failure, which re-enables the
                        // form.
                        creatingMini.value = false
                    }
                },
                enabled = !creatingMini.value,
                modifier = Modifier.fillMaxWidth()
            ) {
                // While the request runs, the label shows an ellipsis instead of the create text.
                Text(if (creatingMini.value) "…" else text("common.create", "Erstellen"))
            }
        }
    }
}

@Composable
private fun TournamentModePill(label: String, selected: Boolean, onClick: () -> Unit) {
    // A 999 dp corner radius exceeds half of any realistic height, so the ends are fully rounded.
    val shape = RoundedCornerShape(999.dp)
    // The clip comes before the background so the fill follows the rounded shape; a selected pill
    // gets a tinted fill, a thicker primary border and bold text.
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

@Composable
private fun InternalTournamentListCard(
    tournament: InternalTournamentSummaryDto,
    selected: Boolean,
    unknownDateLabel: String,
    onClick: () -> Unit
) {
    // The card is drawn as selected through a thicker primary border, a tinted surface color and
    // higher elevation.
    val shape = RoundedCornerShape(14.dp)
    // The clickable modifier follows the clip, so the click feedback stays inside the rounded
    // corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(shape)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) MaterialTheme.colors.primary
                else MaterialTheme.colors.onSurface.copy(alpha = 0.15f),
                shape = shape
            )
            .clickable(onClick = onClick),
        shape = shape,
        color = if (selected) MaterialTheme.colors.primary.copy(alpha = 0.08f)
        else MaterialTheme.colors.surface,
        elevation = if (selected) 4.dp else 1.dp
    ) {
        // A blank or null title falls back to the location or an empty string, so title "" with
        // location "Berlin" shows "Berlin". A blank or null date shows unknownDateLabel.
        TournamentTitleBlock(
            title = tournament.title?.takeIf { it.isNotBlank() } ?: tournament.location.orEmpty(),
            location = tournament.location,
            date = tournament.date?.takeIf { it.isNotBlank() } ?: unknownDateLabel
        )
    }
}
