package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import de.elronex.tt_tagebuch.app.stats.TrainingStatsDerived
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions
import de.elronex.tt_tagebuch.shared.api.models.canWriteSchedule

// Scrollable details of one match: date, time, result, hall, league, code and pin buttons,
// PDF link and, for users allowed to write the schedule, the edit actions.
@Composable
private fun ScheduleMatchDetailsContent(
    dto: ScheduleMatchDto,
    permissions: UserClubPermissions?,
    lang: String,
    onValueClick: (String) -> Unit,
    context: Context,
    editMatch: MutableState<ScheduleMatchDto?>,
    showEditDialog: MutableState<Boolean>,
    selectedMatch: MutableState<ScheduleMatchDto?>,
    resultMatch: MutableState<ScheduleMatchDto?>,
    deleteMatch: MutableState<ScheduleMatchDto?>,
) {
    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        // A null date passes "" to weekdayGerman.
        Text(TrainingStatsDerived.formatDateGerman(dto.date) + " · " + TrainingStatsDerived.weekdayGerman(dto.date ?: ""))
        // take(5) keeps "HH:MM" from a longer value such as "19:30:00". A null or blank time shows
        // "—".
        Text(scheduleTr(lang, "schedule.time", "Zeit") + ": " + (dto.time?.take(5)?.takeIf { it.isNotBlank() } ?: "—"))

        if (dto.isCompleted) {
            Text(
                scheduleTr(lang, "schedule.result", "Ergebnis") + ": " + dto.homeMatchPoints + ":" + dto.guestMatchPoints,
                fontWeight = FontWeight.SemiBold,
            )
        }

        val hall = dto.location
        // A blank hall name or the placeholder "Unbekannt" hides the whole hall block, address
        // included.
        hall?.name?.takeIf { it.isNotBlank() && it != "Unbekannt" }?.let { name ->
            Text(scheduleTr(lang, "schedule.location", "Halle") + ": " + name)
            // Skips blank parts and joins zip and city with a space. For example, "Hauptstr. 1",
            // "12345" and "" give "Hauptstr. 1, 12345".
            val address = listOfNotNull(
                hall.address.takeUnless { it.isBlank() },
                listOfNotNull(hall.zip.takeUnless { it.isBlank() }, hall.city.takeUnless { it.isBlank() })
                    .joinToString(" ")
                    .takeUnless { it.isBlank() },
            ).joinToString(", ")
            if (address.isNotBlank()) {
                Text(address, style = MaterialTheme.typography.caption)
            }
        }

        dto.leagueDetails?.name?.takeIf { it.isNotBlank() }?.let { league ->
            Text(
                scheduleTr(lang, "schedule.ageClass", "Liga") + ": " + league,
                style = MaterialTheme.typography.caption,
            )
        }

        // Tapping hands the raw code to onValueClick; the PINs below work the same way.
        dto.code?.takeIf { it.isNotBlank() }?.let { code ->
            TextButton(onClick = { onValueClick(code) }) {
                Text(scheduleTr(lang, "schedule.code", "Code") + ": " + code)
            }
        }

        Row {
            dto.homePin?.takeIf { it.isNotBlank() }?.let { homePin ->
                TextButton(onClick = { onValueClick(homePin) }) {
                    Text(scheduleTr(lang, "schedule.homePin", "PIN Heim") + ": " + homePin)
                }
            }
            dto.guestPin?.takeIf { it.isNotBlank() }?.let { guestPin ->
                TextButton(onClick = { onValueClick(guestPin) }) {
                    Text(scheduleTr(lang, "schedule.guestPin", "PIN Gast") + ": " + guestPin)
                }
            }
        }

        // Only links starting with "http" get a button. runCatching swallows the failure when no
        // app can open the link, so the tap does nothing instead of crashing.
        dto.pdfUrl?.takeIf { it.startsWith("http") }?.let { pdfUrl ->
            TextButton(onClick = {
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl))) }
            }) {
                Text(scheduleTr(lang, "schedule.pdf", "PDF"))
            }
        }

        // Edit actions appear only when permissions are loaded and allow writing the schedule.
        // Friendly matches also get result entry and deletion; other matches can only be edited.
        if (permissions != null && permissions.canWriteSchedule()) {
            if (dto.isFriendly) {
                // Sets the match to edit before raising the dialog flag, and clears the selection
                // so the details no longer hold this match.
                TextButton(onClick = {
                    editMatch.value = dto
                    showEditDialog.value = true
                    selectedMatch.value = null
                }) {
                    Text(scheduleTr(lang, "schedule.edit", "Bearbeiten"))
                }
                TextButton(onClick = {
                    resultMatch.value = dto
                    selectedMatch.value = null
                }) {
                    Text(if (dto.isCompleted) "Ergebnis ändern" else "Ergebnis eintragen")
                }
                TextButton(onClick = {
                    deleteMatch.value = dto
                    selectedMatch.value = null
                }) {
                    Text(if (dto.isCompleted) "Spiel löschen" else "Termin löschen")
                }
            } else {
                TextButton(onClick = {
                    editMatch.value = dto
                    showEditDialog.value = true
                    selectedMatch.value = null
                }) {
                    Text(scheduleTr(lang, "schedule.edit", "Bearbeiten"))
                }
            }
        }
    }
}
