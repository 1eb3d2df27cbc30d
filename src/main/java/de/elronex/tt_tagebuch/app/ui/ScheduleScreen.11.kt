package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.FriendlyParticipantDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

// Offers only members that are not yet listed as participants.
@Composable
private fun ColumnScope.friendlyMemberMenu(
    memberOptions: List<FriendlyMemberOption>,
    participants: List<FriendlyParticipantDto>,
    onChange: (List<FriendlyParticipantDto>) -> Unit,
    state: androidx.compose.runtime.MutableState<Boolean>,
) {
    memberOptions.filter { option ->
        participants.none { it.type == "member" && it.memberId == option.id }
    }.forEach { option ->
        DropdownMenuItem(
            onClick = {
                state.value = false
                if (participants.none { it.type == "member" && it.memberId == option.id }) {
                    // The menu is closed first, and a member already listed is not added a second
                    // time.
                    onChange(participants + FriendlyParticipantDto(type = "member", memberId = option.id))
                }
            }
        ) {
            Text(option.name)
        }
    }
}

// The first word becomes the first name, the remaining words the last name.
private fun submitFriendlyParticipants(
    onChange: (List<FriendlyParticipantDto>) -> Unit,
    participants: List<FriendlyParticipantDto>,
    state: androidx.compose.runtime.MutableState<String>,
) {
    // Runs of whitespace split the name, e.g. "  Anna  van Berg " gives first name "Anna" and last
    // name "van Berg". A single word gives an empty last name.
    val parts = state.value.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
    if (parts.isNotEmpty()) {
        onChange(
            participants +
                FriendlyParticipantDto(
                    type = "manual",
                    firstName = parts.first(),
                    lastName = parts.drop(1).joinToString(" "),
                )
        )
        // The input is cleared only after a participant was added; blank input adds nothing and
        // stays as typed.
        state.value = ""
    }
}

private fun removeFriendlyParticipant(
    onChange: (List<FriendlyParticipantDto>) -> Unit,
    participants: List<FriendlyParticipantDto>,
    index: Int,
) {
    // Removes by position only; an index outside the list leaves it unchanged.
    onChange(participants.filterIndexed { i, _ -> i != index })
}

@Composable
private fun FriendlyResultDialog(
    match: ScheduleMatchDto,
    memberOptions: List<FriendlyMemberOption>,
    readonly: Boolean,
    onDismiss: () -> Unit,
    onSave: (FriendlyMatchSaveBody) -> Unit,
    onComplete: (FriendlyMatchSaveBody) -> Unit,
) {
    // Rows are rebuilt only when the match id changes; a new memberOptions list alone keeps the
    // rows already being edited.
    val rows = remember(match.id) { mutableStateOf(buildFriendlyResultRows(match, memberOptions)) }
    val note = remember { mutableStateOf<String?>(null) }
    // Recomputed from the current rows on every recomposition, so the header, the finish button
    // and both save bodies always use the same score.
    val score = friendlyScore(rows.value, match.winningSets)

    StableAlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Spielbericht erfassen") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    "${match.homeTeam?.name.orEmpty()} – ${match.guestTeam?.name.orEmpty()}",
                    style = MaterialTheme.typography.body2,
                )
                Text(
                    "Es muss nicht jeder gegen jeden spielen – Spiele nur so, wie es passt. " +
                        "Die Sätze übernehmen wir für die TTR.",
                    style = MaterialTheme.typography.caption,
                    color = MaterialTheme.colors.onSurface,
                )
                Text("Spielergebnis: ${score.first} : ${score.second}", style = MaterialTheme.typography.subtitle2)
                // Each edit stores a new list with the changed row, so the state sees a different
                // value and recomposes. A missing match system falls back to "Braunschweiger
                // System".
                rows.value.forEachIndexed { index, row ->
                    FriendlyResultRowEditor(
                        index = index,
                        row = row,
                        matchSystem = match.matchSystem ?: "Braunschweiger System",
                        readonly = readonly,
                        onChange = { next ->
                            rows.value = rows.value.toMutableList().also { it[index] = next }
                        },
                    )
                }
                note.value?.let { Text(it, color = MaterialTheme.colors.error) }
                if (!readonly) {
                    // An intermediate save always sends completed = false, whatever the score.
                    TextButton(
                        onClick = {
                            onSave(
                                friendlyResultBody(match, score, rows, completed = false),
                            )
                        },
                    ) {
                        Text("Zwischenstand")
                    }
                }
            }
        },
        confirmButton = {
            if (!readonly) {
                Button(
                    onClick = {
                        if (score.first != score.second) {
                            onComplete(
                                friendlyResultBody(match, score, rows, completed = true),
                            )
                        }
                    },
                    enabled = score.first != score.second,
                ) {
                    Text("Beenden & speichern")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Schließen") }
        },
    )
}

/**
 * The date keeps its first 10 characters, e.g. "2024-05-01T00:00" becomes "2024-05-01", and falls
 * back to today. The time keeps its first 5, e.g. "19:30:00" becomes "19:30". Both callers pass
 * completed explicitly.
 */
private fun friendlyResultBody(
    match: ScheduleMatchDto,
    score: Pair<Int, Int>,
    rows: androidx.compose.runtime.MutableState<List<FriendlyResultRowDto>>,
    completed: Boolean = match.isCompleted,
): FriendlyMatchSaveBody =
    FriendlyMatchSaveBody(
        matchDate = match.date?.take(10) ?: java.time.LocalDate.now().toString(),
        matchTime = match.time?.take(5),
        homeTeamName = match.homeTeam?.name ?: "",
        guestTeamName = match.guestTeam?.name ?: "",
        matchSystem = match.matchSystem ?: "Braunschweiger System",
        winningSets = match.winningSets,
        homeParticipants = match.homeParticipants,
        guestParticipants = match.guestParticipants,
        homeResult = score.first,
        guestResult = score.second,
        completed = completed,
        results = rows.value,
    )
