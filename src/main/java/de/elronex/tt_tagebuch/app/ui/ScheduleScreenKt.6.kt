package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.FriendlyParticipantDto

/**
 * The "+" button is kept at least this tall so it stays easy to tap next to the text field.
 */
private val ScheduleTouchMin = 48.dp

@Composable
private fun FriendlyParticipantEditor(
    title: String,
    members: List<FriendlyMemberOption>,
    participants: List<FriendlyParticipantDto>,
    allowMembers: Boolean = true,
    allowManual: Boolean = true,
    readonly: Boolean = false,
    onChange: (List<FriendlyParticipantDto>) -> Unit,
) {
    // Only the menu and draft-name state live here. The participant list belongs to the caller and
    // changes solely through onChange.
    var menuOpen by remember { mutableStateOf(false) }
    var manualName by remember { mutableStateOf("") }
    Column {
        Text(title, fontWeight = FontWeight.SemiBold)
        if (!readonly && allowMembers) {
            Box(Modifier.fillMaxWidth()) {
                OutlinedButton(onClick = { menuOpen = true }, modifier = Modifier.fillMaxWidth()) {
                    Text("Mitglied wählen")
                }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Picking a member appends without checking for duplicates, so one member can
                    // be added more than once.
                    members.forEach { member ->
                        DropdownMenuItem(onClick = {
                            onChange(participants + FriendlyParticipantDto(memberId = member.id, name = member.name))
                            menuOpen = false
                        }) {
                            Text(member.name)
                        }
                    }
                }
            }
        }
        if (!readonly && allowManual) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(
                    value = manualName,
                    onValueChange = { manualName = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Name / Mitspieler") },
                )
                OutlinedButton(
                    onClick = {
                        val name = manualName.trim()
                        if (name.isNotEmpty()) {
                            // Manual entries carry only the trimmed name and no memberId. Blank or
                            // whitespace-only input is ignored and leaves the field untouched.
                            onChange(participants + FriendlyParticipantDto(name = name))
                            manualName = ""
                        }
                    },
                    modifier = Modifier.heightIn(min = ScheduleTouchMin),
                ) { Text("+") }
            }
        }
        participants.forEachIndexed { index, participant ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(participantLabel(participant, members), modifier = Modifier.weight(1f))
                if (!readonly) {
                    // Removal goes by position rather than by value, so when the same member or
                    // name appears twice only the tapped entry is dropped.
                    TextButton(onClick = { onChange(participants.filterIndexed { i, _ -> i != index }) }) { Text("×") }
                }
            }
        }
    }
}
