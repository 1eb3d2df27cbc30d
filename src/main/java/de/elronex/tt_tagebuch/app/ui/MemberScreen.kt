/*
 * Shows the members of one club on a Voyager screen. On first composition it asks the injected
 * MemberScreenModel to load the members for clubId. It then draws whatever MemberState the model
 * publishes: a spinner, a clickable list or an error text. Tapping a row pushes MemberDetailScreen
 * with that member's id, and the add button pushes MemberEditScreen for the same club.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import de.elronex.tt_tagebuch.app.viewmodel.MemberScreenModel
import de.elronex.tt_tagebuch.app.viewmodel.MemberState
import de.elronex.tt_tagebuch.shared.models.Member

/**
 * MemberScreen displays a list of club members.
 * It allows adding new members.
 */
class MemberScreen(private val clubId: Int) : Screen {
    @Composable
    override fun Content() {
        // The navigator is nullable, and every push goes through ?., so taps do nothing when no
        // Navigator is present.
        val navigator = LocalNavigator.current
        // Voyager resolves the model through Koin and ties it to this screen, so recomposition
        // reuses the same instance.
        val screenModel = getScreenModel<MemberScreenModel>()
        // Reading through this delegate makes Content recompose each time the model emits a new
        // state.
        val state by screenModel.state.collectAsState()

        // Load members when screen is first displayed
        LaunchedEffect(clubId) {
            // Keyed on clubId, so the load runs again only if clubId changes, not on every
            // recomposition.
            screenModel.loadMembers(clubId)
        }

        Scaffold(
            topBar = {
                TopAppBar(title = { Text("Mitglieder") })
            },
            floatingActionButton = {
                // FAB to add new member
                FloatingActionButton(onClick = { navigator?.push(MemberEditScreen(clubId = clubId)) }) {
                    Icon(Icons.Filled.Add, contentDescription = "Add Member")
                }
            }
        ) { padding ->
            Column(modifier = Modifier.padding(padding).fillMaxSize()) {
                // Binding the value to a local s lets smart casts reach members and message, which
                // the delegated property itself does not allow.
                when (val s = state) {
                    is MemberState.Loading -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                    is MemberState.Success -> {
                        LazyColumn {
                            // No key is passed, so rows are tracked by their position in the list.
                            items(s.members) { member ->
                                MemberItem(
                                    member = member,
                                    onClick = {
                                        navigator?.push(MemberDetailScreen(member.id))
                                    }
                                )
                            }
                        }
                    }
                    is MemberState.Error -> Text(
                        text = s.message,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colors.error
                    )
                }
            }
        }
    }

    /**
     * ListItem is marked experimental in this Material version, so the opt-in is needed.
     */
    @OptIn(androidx.compose.material.ExperimentalMaterialApi::class)
    @Composable
    fun MemberItem(member: Member, onClick: () -> Unit) {
        ListItem(
            text = { Text("${member.firstName} ${member.lastName}") },
            modifier = Modifier.clickable(onClick = onClick),
            secondaryText = {
                if (!member.active) {
                    Text("Inaktiv", color = MaterialTheme.colors.error)
                }
            }
        )
        // The divider is drawn after every row, including the last one.
        Divider()
    }
}
