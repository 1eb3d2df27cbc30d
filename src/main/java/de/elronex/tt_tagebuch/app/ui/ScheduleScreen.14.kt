package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import de.elronex.tt_tagebuch.shared.api.models.FriendlyParticipantDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto

// Dropdown for picking a player name in a friendly result row; the first entry clears the value.
@Composable
private fun FriendlyResultNameMenu(
    label: String,
    value: String,
    options: List<String>,
    readonly: Boolean,
    onChange: (String) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxWidth()) {
        OutlinedButton(
            onClick = { expanded = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = !readonly,
        ) {
            // Shows the label while no name is chosen.
            Text(value.ifBlank { label })
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            DropdownMenuItem(onClick = {
                expanded = false
                onChange("")
            }) {
                Text(lang.t("common.delete"))
            }
            options.forEach { option ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    onChange(option)
                }) {
                    Text(option)
                }
            }
        }
    }
}

/**
 * Participants whose label is blank are left out of the options.
 */
private fun friendlyResultSideLabels(
    participants: List<FriendlyParticipantDto>,
    members: List<FriendlyMemberOption>,
): List<String> =
    participants.map { participantLabel(it, members) }.filter { it.isNotBlank() }

/**
 * Splits on "/" and trims, so "A / B" gives "B" for index 1; a missing part gives "".
 */
private fun friendlyDoublePart(value: String, index: Int): String =
    value.split("/").map { it.trim() }.getOrNull(index).orEmpty()

private fun friendlySetDoublePart(value: String, index: Int, part: String): String {
    val first = friendlyDoublePart(value, 0)
    val second = friendlyDoublePart(value, 1)
    val parts = mutableListOf(first, second)
    parts[index] = part
    // Blank parts are dropped before joining, so clearing part 0 of "A / B" gives "B", which then
    // reads back as part 0; both parts blank gives "". Index must be 0 or 1.
    return parts.filter { it.isNotBlank() }.joinToString(" / ")
}

// Offers only labels not already used on the same side of other rows (or by the partner in a double).
private fun friendlyResultNameOptions(
    labels: List<String>,
    rows: List<FriendlyResultRowDto>,
    currentRow: FriendlyResultRowDto,
    field: String,
    currentValue: String,
    doubleIndex: Int?,
): List<String> {
    // Any field not starting with "Heim" is treated as the guest side.
    val selectedValue: (FriendlyResultRowDto) -> String = if (field.startsWith("Heim")) {
        FriendlyResultRowDto::homeName
    } else {
        FriendlyResultRowDto::guestName
    }
    val usedNames = linkedSetOf<String>()
    rows.filter { it != currentRow }.forEach { row ->
        val selected = selectedValue(row)
        // Double rows contribute both of their names separately.
        if (row.type == "double") {
            listOf(0, 1).forEach { index ->
                friendlyDoublePart(selected, index).takeIf { it.isNotBlank() }?.let(usedNames::add)
            }
        } else if (selected.isNotBlank()) {
            usedNames.add(selected)
        }
    }
    val currentNames = if (doubleIndex == null) {
        listOf(currentValue)
    } else {
        listOf(friendlyDoublePart(currentValue, doubleIndex))
    }
    // In a double, the partner's name on this same row is also excluded.
    if (doubleIndex != null) {
        val otherPart = if (doubleIndex == 0) 1 else 0
        friendlyDoublePart(currentValue, otherPart).takeIf { it.isNotBlank() }?.let(usedNames::add)
    }
    // The current value stays offered even if another row uses it, so an existing selection can be
    // re-picked.
    return labels.filter { option -> option in currentNames || option !in usedNames }
}
