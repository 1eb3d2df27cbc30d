/*
 * Shows a form for creating or editing one member of the club given by clubId. Form fields live in
 * remembered local state, seeded from the optional member or from defaults. Save builds a Member
 * from that state and passes it, with clubId, to the screen model. The screen observes the model's
 * state: Save is disabled and a progress bar shows while Saving, and the navigator pops on
 * Success. Contacts are held as a list that every edit replaces with a new list.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import de.elronex.tt_tagebuch.app.viewmodel.MemberEditScreenModel
import de.elronex.tt_tagebuch.app.viewmodel.MemberEditState
import de.elronex.tt_tagebuch.shared.models.Member
import de.elronex.tt_tagebuch.shared.models.MemberContact

/**
 * A null member means create mode: the title reads "Neues Mitglied" and the saved Member gets id
 * 0. Otherwise the member's id is kept, and its fields fill the form.
 */
class MemberEditScreen(
    private val clubId: Int,
    private val member: Member? = null
) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.current
        val model = getScreenModel<MemberEditScreenModel>()
        // Delegated read of the model's state flow, so each new state recomposes this content,
        // including the Save button's enabled flag and the progress bar.
        val state by model.state.collectAsState()

        // remember has no keys, so these initial values are read only on first composition; after
        // that the fields hold only what the user typed.
        var firstName by remember { mutableStateOf(member?.firstName ?: "") }
        var lastName by remember { mutableStateOf(member?.lastName ?: "") }
        var birthDate by remember { mutableStateOf(member?.birthDate ?: "") }
        // A new member starts with gender "unknown", active true and testMembership true; the form
        // offers no control to change gender.
        var gender by remember { mutableStateOf(member?.gender ?: "unknown") }
        var active by remember { mutableStateOf(member?.active ?: true) }
        var testMembership by remember { mutableStateOf(member?.testMembership ?: true) }
        
        // Simple contacts state
        var contacts by remember { mutableStateOf(member?.contacts?.toMutableList() ?: mutableListOf<MemberContact>()) }

        // Save copies the current local values into a new Member on every click and does no
        // validation. While the state is Saving the button is disabled, so a second save cannot
        // start before the first one finishes.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(if (member == null) "Neues Mitglied" else "Mitglied bearbeiten") },
                    navigationIcon = {
                        IconButton(onClick = { navigator?.pop() }) {
                            // icon
                        }
                    },
                    actions = {
                        TextButton(
                            onClick = {
                                model.saveMember(clubId, Member(
                                    id = member?.id ?: 0,
                                    firstName = firstName,
                                    lastName = lastName,
                                    clubId = clubId,
                                    active = active,
                                    birthDate = birthDate,
                                    gender = gender,
                                    testMembership = testMembership,
                                    contacts = contacts
                                ))
                            },
                            enabled = state !is MemberEditState.Saving
                        ) {
                            // Save label
                        }
                    }
                )
            }
        ) { padding ->
            if (state is MemberEditState.Saving) {
                // Drawn inside the Scaffold content but outside the Column, so it appears at the
                // top of the content area while saving.
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
            ) {
                Text("Stammdaten", style = MaterialTheme.typography.h6)
                TextField(
                    value = firstName,
                    onValueChange = { firstName = it },
                    label = { Text("Vorname") },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                TextField(
                    value = lastName,
                    onValueChange = { lastName = it },
                    label = { Text("Nachname") },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                // The date is free text and is passed on exactly as typed; the YYYY-MM-DD format
                // is only a hint in the label.
                TextField(
                    value = birthDate,
                    onValueChange = { birthDate = it },
                    label = { Text("Geburtsdatum (YYYY-MM-DD)") },
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(16.dp))
                Text("Status", style = MaterialTheme.typography.h6)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = active, onCheckedChange = { active = it })
                    Text("Aktiv")
                    Spacer(Modifier.width(16.dp))
                    Checkbox(checked = testMembership, onCheckedChange = { testMembership = it })
                    Text("Probetraining")
                }

                Spacer(Modifier.height(24.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("Kontakte", style = MaterialTheme.typography.h6)
                    // Each tap appends a new phone contact with an empty value. The list is
                    // rebuilt rather than mutated in place because mutableStateOf compares values
                    // by equality. Changing the same list instance would leave the state's value
                    // equal to itself, so no recomposition would follow.
                    IconButton(onClick = {
                        contacts = (contacts + MemberContact(type = "phone", value = "")).toMutableList()
                    }) {
                        // Add Contact
                    }
                }

                // Each row captures its index at composition time. Typing in row 1 of [phone A,
                // email B] replaces only index 1 with B copied to the new value. A contact whose
                // type is not "phone" is labelled Email.
                contacts.forEachIndexed { index, contact ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        TextField(
                            value = contact.value,
                            onValueChange = { newValue ->
                                val newList = contacts.toMutableList()
                                newList[index] = contact.copy(value = newValue)
                                contacts = newList
                            },
                            label = { Text(if (contact.type == "phone") "Telefon" else "Email") },
                            modifier = Modifier.weight(1f)
                        )
                        // Removes the row's index from a fresh copy, so later rows move up one
                        // place. For example, removing index 0 from [A, B, C] leaves [B, C] and
                        // recomposes with new indices.
                        IconButton(onClick = {
                            val newList = contacts.toMutableList()
                            newList.removeAt(index)
                            contacts = newList
                        }) {
                            // Remove
                        }
                    }
                }
            }

            // Keyed on state, so the effect restarts whenever the model's state changes. It pops
            // back only once the state becomes Success; other states do nothing here.
            LaunchedEffect(state) {
                if (state is MemberEditState.Success) {
                    navigator?.pop()
                }
            }
        }
    }
}
